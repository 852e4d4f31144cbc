/*
 * Finds the most recently taken media item in the device's external media store and publishes it
 * through two LiveData holders. albumLiveData receives the newest image or video, and
 * coverLiveData receives the newest image together with its display name. Both loads run on
 * executor: once from the init block when the object is first accessed, and again each time the
 * content observer reports a change under the image or video collections. Values are sent with
 * postValue because the queries run off the main thread. A load posts nothing when its cursor is
 * null or empty, so observers keep their previous value.
 */
package app.album

import android.content.ContentUris
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import app.executor.GExecutor
import app.media.AlbumCover
import app.media.AlbumItem
import app.mime.MimeTypeUtil
import app.util.Logger
import com.solravio.lib.base.BaseApp

/**
 * Property initializers and the init block run in source order on first access to this object, so
 * the initial load is scheduled on executor at that point.
 */
object AlbumLoader {

    const val TAG = "GAlbum"

    /**
     * The combined Files table for the external volume holds images, videos and other files, so
     * one query can cover both media types and filter them by MEDIA_TYPE.
     */
    val filesUri = MediaStore.Files.getContentUri("external")

    val bucketIdColumn by lazy {
        "bucket_id"
    }

    val displayNameColumn by lazy {
        MediaStore.Files.FileColumns.DISPLAY_NAME
    }

    /**
     * The column named here is used only as the sort key, newest first.
     */
    val dateTakenColumn by lazy {
        "datetaken"
    }

    /**
     * Q is API level 29, so this is true on API 28 and lower.
     */
    fun isBelowAndroid10(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * Builds a URI for the cursor's current row by appending its _ID to the collection that
     * matches its MIME type. For example, an image row with _ID 42 yields the Images external
     * content URI followed by "/42". Any row that is neither an image nor a video falls back to
     * the Files collection. The cursor must already be on a row, and its projection must include
     * _ID and MIME_TYPE.
     */
    private fun buildMediaUri(cursor: Cursor): Uri {
        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
        val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
        val collectionUri = if (MimeTypeUtil.isImage(mimeType)) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else if (MimeTypeUtil.isVideo(mimeType)) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Files.getContentUri("external")
        }
        return ContentUris.withAppendedId(collectionUri, id)
    }

    val albumLiveData = MutableLiveData<AlbumItem>()

    /**
     * Only the first row is read, and the sort puts the latest date taken first, so albumLiveData
     * holds a single newest item rather than a list.
     */
    private fun loadAlbums() {
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, bucketIdColumn, displayNameColumn, MediaStore.Files.FileColumns.MIME_TYPE)
        // 相片和视频混合
        val selection = "((${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?) AND ${MediaStore.Files.FileColumns.SIZE} > 0) "

        // These two arguments fill the two placeholders in order, and the SIZE > 0 condition
        // leaves out zero-length files.
        val selectionArgs = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        val sortOrder = "$dateTakenColumn DESC"
        val cursor =
            BaseApp.app.contentResolver.query(
                filesUri,
                projection,
                selection,
                selectionArgs,
                sortOrder)
        if (cursor != null) {
            Logger.debug("${AlbumLoader.TAG}", "cursor count = ${cursor.count}")
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val uri = buildMediaUri(cursor)
                albumLiveData.postValue(AlbumItem(uri))
            }
            // The cursor is closed whether or not a row was read.
            cursor.close()
        } else {
            Logger.debug("${AlbumLoader.TAG}", "cursor == null")
        }
    }

    val coverLiveData = MutableLiveData<AlbumCover>()

    /**
     * Uses the same query shape as loadAlbums but restricted to images, and also reads
     * displayNameColumn from the same first row to build the AlbumCover.
     */
    private fun loadCover() {
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, bucketIdColumn, displayNameColumn, MediaStore.Files.FileColumns.MIME_TYPE)
        val selection = "(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.Files.FileColumns.SIZE} > 0) "

        val selectionArgs = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
        val sortOrder = "$dateTakenColumn DESC"
        val cursor =
            BaseApp.app.contentResolver.query(
                filesUri,
                projection,
                selection,
                selectionArgs,
                sortOrder)
        if (cursor != null) {
            Logger.debug("${AlbumLoader.TAG}", "cursor count = ${cursor.count}")
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val uri = buildMediaUri(cursor)
                val bucketName = cursor.getString(cursor.getColumnIndex(displayNameColumn))
                coverLiveData.postValue(AlbumCover(bucketName, uri))
            }
            cursor.close()
        } else {
            Logger.debug("${AlbumLoader.TAG}", "cursor == null")
        }
    }

    /**
     * One observer instance is registered on both collections, so a change in either collection
     * reloads both the album item and the cover.
     */
    private fun registerMediaObserver() {
        // onChange is delivered on the handler from executor, so both reloads run there rather than
        // on the thread that changed the media.
        val listener = object : ContentObserver(executor.handler) {

            override fun onChange(selfChange: Boolean) {
                loadAlbums()
                loadCover()
            }
        }

        // true also reports changes to URIs below the images and videos collections.
        BaseApp.app.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, listener)
        BaseApp.app.contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, listener)
    }

    /**
     * This must stay above the init block, because initializers run in source order and init reads
     * executor.
     */
    val executor = GExecutor.newInstance(TAG)

    /**
     * Registration happens first, inside the same executor task as the initial loads, so a change
     * that arrives after registration triggers a reload.
     */
    init {
        executor.launch {
            registerMediaObserver()
            loadAlbums()
            loadCover()
        }
    }
}
