/*
 * Decodes images from files or content URIs into bitmaps, saves bitmaps as JPEG files, and shrinks
 * image files below a byte limit. scaleUriToLimit copies the URI's bytes into a new file under the
 * image directory and passes that file to scaleFileToLimit. scaleFileToLimit repeatedly decodes
 * the current file at half width and height, writes a new JPEG and deletes the previous
 * intermediate file until the size fits. The file first passed to scaleFileToLimit is never
 * deleted; only files the loop itself wrote are removed.
 */
package app.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.solravio.lib.base.BaseApp
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {

    private const val logTag = "BitmapUtil"
    /**
     * Default byte limit for both scale methods: 4 × 1024 × 1024 = 4,194,304 bytes.
     */
    private const val maxFileSize = 4 * 1024 * 1024  // 4M

    /**
     * 加载压缩的图像
     *
     * @param imgPath    image file path
     * @param sampleSize 采样率，设置为2即为原图的四分之一
     * @return Bitmap
     */
    fun decodeFile(imgPath: String, sampleSize: Int = 1): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inSampleSize = sampleSize
        opts.inJustDecodeBounds = false
        return try {
            BitmapFactory.decodeFile(imgPath, opts)
        } catch (oom: OutOfMemoryError) {
            // On an out-of-memory error the sample size doubles once, so 1 becomes 2 and 2 becomes
            // 4, and decoding is tried again; a second failure is logged and yields null.
            opts.inSampleSize = opts.inSampleSize shl 1 //缩小2倍显示
            try {
                BitmapFactory.decodeFile(imgPath, opts)
            } catch (e: OutOfMemoryError) {
                Logger.logTaggedException(logTag, e)
                null
            }
        }
    }

    fun decodeUri(imgUri: Uri, sampleSize: Int = 1): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inSampleSize = sampleSize
        opts.inJustDecodeBounds = false
        var ret: Bitmap? = null
        try {
            // The whole stream is read into memory before decoding; a null stream or an
            // out-of-memory error leaves ret null.
            BaseApp.app.contentResolver.openInputStream(imgUri)?.use { inputStream ->
                inputStream.readBytes().let { bytes ->
                    ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
                }
            }
        } catch (e: OutOfMemoryError) {
            Logger.logException(e)
        }
        return ret
    }

    fun getImageFilePath() = File(DeviceUtil.imageDir, DeviceUtil.newJpgFileName()).absolutePath

    fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled) return
        bitmap.recycle()
    }

    @SuppressLint("RestrictedApi")
    fun saveBitmapAsJpeg(bitmap: Bitmap, path: String = getImageFilePath()): String? {
        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(path)
            // Quality is fixed at 95; the finally block closes the stream whether or not writing
            // succeeds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
            path
        } catch (e: Exception) {
            Logger.logException(e)
            null
        } finally {
            fos?.close()
        }
    }

    /**
     * 等比例压缩图片到目标尺寸
     *
     * @param filePath path of file
     * @param limitSize 图像文件大小上限度
     * @return 压缩后的图像文件路径，null 为失败
     */
    fun scaleFileToLimit(filePath: String, limitSize: Int = maxFileSize): String? {
        var currentPath = filePath
        // Each pass decodes at sample size 2, so a 4000×3000 image becomes 2000×1500, then
        // 1000×750, until the written file is at or below limitSize.
        while (File(currentPath).length() > limitSize) {
            // an undecodable file can never shrink, so give up instead of looping forever
            val scaledBitmap = decodeFile(currentPath, 2) ?: return null
            scaledBitmap.run {
                // The bitmap is already decoded, so the previous intermediate file can be removed
                // before the new one is written.
                if (currentPath != filePath) {
                    FileUtil.deletePath(currentPath)
                }
                val scaledFilePath = saveBitmapAsJpeg(this)
                scaledFilePath?.let {
                    currentPath = it
                } ?: return null
            }
        }
        return currentPath
    }

    /**
     * 等比例压缩图片到目标尺寸
     *
     * @param imgUri
     * @param limitSize 图像文件大小上限度
     * @return 压缩后的图像文件路径，null 为失败
     */
    fun scaleUriToLimit(imgUri: Uri, limitSize: Int = maxFileSize): String? {
        val targetPath = getImageFilePath()
        Logger.logMessage(logTag, "scaleUri2Limit start, uri = $imgUri")
        BaseApp.app.contentResolver.openInputStream(imgUri)?.use { inputStream ->
            FileOutputStream(targetPath).use { fos ->
                inputStream.copyTo(fos)
            }
        }
        val path = scaleFileToLimit(targetPath, limitSize)
        Logger.logMessage(logTag, "scaleUri2Limit end, uri = $imgUri")
        return path
    }
}
