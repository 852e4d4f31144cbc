/*
 * Builds the camera screen's bottom bar: it inflates its layout, fills a centering horizontal
 * scroller with capture modes from ItemListProvider, and sends shutter taps to the
 * RenderController according to the mode last picked there. Once the view is attached, it reads
 * ConfigViewModel.isPhotoMode a single time. That reading sets the visibility of the mode scroller
 * and the mode icon, picks which ThumbnailBus stream fills the album button, and picks whether
 * that button opens an image-only or a video-only picker. Picker results go to the launcher given
 * to setAlbumLauncher, so that call must come before the album button is tapped. In photo mode, a
 * photo saved by the shutter is posted on EventBus as a PhotoEvt carrying its file Uri.
 */
package com.solravio.module.camera.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.di.provide.renderController
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import app.capture.CaptureMode
import app.capture2.CaptureModeAdapter
import app.di.provide.RenderController
import app.image.BitmapSaver
import app.settings.items.ItemListProvider
import app.util.BitmapUtil
import app.util.DeviceUtil
import app.util.Logger
import org.greenrobot.eventbus.EventBus
import camera.fragment.R
import com.google.android.material.imageview.ShapeableImageView
import com.solravio.lib.base.eventbus.PhotoEvt
import ext.findActivity
import picker.MediaPicker
import picker.PickerMimeType
import engine.GlideImageEngine
import record.RecordEndCallback
import record.RecordListener
import frame.Timestamp
import viewmodel.BottomBarViewModel
import viewmodel.ConfigViewModel
import java.io.File
import javax.inject.Inject
import thumbnail.ThumbnailBus
import events.ImageThumbEvent
import events.VideoThumbEvent
import com.bumptech.glide.Glide
import imageload.ThumbOptions

class CameraBottomBarView : FrameLayout {

    @Inject
    lateinit var cameraNgin: RenderController

    @Inject
    lateinit var cameraCfgRepository: ItemListProvider

    // What Hilt injected, before the constructor body reads it: the camera fragment's one
    // controller, from the context it inflated this view with, and the capture modes.
    init {
        cameraNgin = context.renderController()
        cameraCfgRepository = ItemListProvider()
    }

    /**
     * Set in setupCaptureModeScroller from the provider's modes, and null until the constructor
     * body runs it.
     */
    private var captureModeAdapter: CaptureModeAdapter? = null

    /**
     * With !!, the first read throws NullPointerException if no owner is set on the view tree yet,
     * so every view-model read waits until the view is attached.
     */
    private val viewModelStoreOwner by lazy { ViewTreeViewModelStoreOwner.get(this)!! }
    private val lifecycleOwner by lazy { ViewTreeLifecycleOwner.get(this)!! }
    /**
     * Both view models come from the same store, so views under the same owner that ask for these
     * classes share these instances.
     */
    private val bottomBarViewModel: BottomBarViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(BottomBarViewModel::class.java) }
    private val configViewModel: ConfigViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ConfigViewModel::class.java) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        // The init block and property initializers run before this body, so cameraNgin and
        // cameraCfgRepository are set when setupCaptureModeScroller reads them.
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_camera_bottom_bar, this)
        setupCaptureModeScroller()
        // The ViewTree owners backing the view models are only reachable once attached
        if (isAttachedToWindow) {
            updateCaptureModeVisibility()
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    // The listener removes itself first, so the observers and click listeners are
                    // bound on the first attach only and a re-attach does not add them twice.
                    removeOnAttachStateChangeListener(this)
                    updateCaptureModeVisibility()
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    private fun updateCaptureModeVisibility() {
        // The two checks give the same result: in photo mode both the scroller and the mode icon
        // are GONE, and otherwise both are VISIBLE.
        findViewById<HorScrollCenterView>(R.id.vCaptureModeScroller).visibility =
            if (configViewModel.isPhotoMode) GONE else VISIBLE
        findViewById<ImageView>(R.id.ivCaptureModeIcon).visibility =
            if (!configViewModel.isPhotoMode) VISIBLE else GONE
        if (configViewModel.isPhotoMode) {
            // Only one thumbnail stream and one album action are bound, chosen at attach time; if
            // isPhotoMode changes later, they are not rebound.
            ThumbnailBus.imageThumbs().observe(lifecycleOwner, ::bindImageThumb)
            findViewById<ShapeableImageView>(R.id.ivAlbum).setOnClickListener(::openImageAlbum)
        } else {
            ThumbnailBus.videoThumbs().observe(lifecycleOwner, ::bindVideoThumb)
            findViewById<ShapeableImageView>(R.id.ivAlbum).setOnClickListener(::openVideoAlbum)
        }
    }

    private fun setupCaptureModeScroller() {
        val captureModes: List<CaptureMode> = cameraCfgRepository.getItems()
        captureModeAdapter = CaptureModeAdapter(context, captureModes)
        findViewById<HorScrollCenterView>(R.id.vCaptureModeScroller).setAdapter(captureModeAdapter)
        findViewById<HorScrollCenterView>(R.id.vCaptureModeScroller).selectIndex(0)
        // captureMode on the view model is set only from this callback, and onShutterClick reads
        // it on every tap; the cast relies on the adapter returning its CaptureMode items.
        findViewById<HorScrollCenterView>(R.id.vCaptureModeScroller).setSelectChangedCall { position, item ->
            val mode = item as CaptureMode
            bottomBarViewModel.captureMode = mode
        }
        // The shutter's click is set here because CameraShutterView has no click handling of its
        // own.
        findViewById<CameraShutterView>(R.id.vShutter).setOnClickListener(::onShutterClick)
    }

    private fun bindImageThumb(thumb: ImageThumbEvent) {
        val imageView = findViewById<ShapeableImageView>(R.id.ivAlbum)
        // Glide's into() replaces any earlier request on the same view, so the newest thumbnail
        // wins; ic_album_cover shows while the image loads.
        Glide.with(imageView).load(thumb.uri).apply(ThumbOptions.defaults())
            .placeholder(R.drawable.ic_album_cover).into(imageView)
    }

    private fun bindVideoThumb(thumb: VideoThumbEvent) {
        val imageView = findViewById<ShapeableImageView>(R.id.ivAlbum)
        Glide.with(imageView).load(thumb.uri).apply(ThumbOptions.defaults())
            .placeholder(R.drawable.ic_album_cover).into(imageView)
    }

    /**
     * Tapping the album button before setAlbumLauncher throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>

    fun setAlbumLauncher(launcher: ActivityResultLauncher<Intent>) {
        albumLauncher = launcher
    }

    private fun openImageAlbum(view: View) {
        // Shows one grid column with a single pick, and gridExpectedSize is a quarter of the
        // screen width, for example 1080 / 4 = 270 px; the pick is delivered to albumLauncher's
        // callback, not to this view.
        MediaPicker.from(findActivity(this)).choose(PickerMimeType.imageOnly()).countable(true)
            .showCamera(false).theme(R.style.AlbumPickerTheme).spanCount(1)
            .gridExpectedSize(DeviceUtil.screenWidth / 4).maxSelectable(1)
            .thumbnailScale(0.85f).imageEngine(GlideImageEngine()).showPreview(true)
            .forResult(albumLauncher)
    }

    /**
     * This picker matches the image picker except that it shows only videos and leaves out
     * countable(true).
     */
    private fun openVideoAlbum(view: View) {
        MediaPicker.from(findActivity(this)).choose(PickerMimeType.videoOnly()).showCamera(false)
            .theme(R.style.AlbumPickerTheme).spanCount(1).gridExpectedSize(DeviceUtil.screenWidth / 4)
            .maxSelectable(1).thumbnailScale(0.85f).imageEngine(GlideImageEngine()).showPreview(true)
            .forResult(albumLauncher)
    }

    private fun onShutterClick(view: View) {
        when (bottomBarViewModel.captureMode) {
            CaptureMode.CAPTURE_MODE_NORMAL -> {
                // If saveBitmap returns null, nothing is logged, recycled or posted; after a save,
                // the bitmap is recycled and must not be used again.
                cameraNgin.takePhoto { bitmap, w, h ->
                    Logger.info(TAG, "w = $w, h = $h")
                    val path = BitmapSaver.saveBitmap(bitmap, w, h)
                    if (path != null) {
                        Logger.info(
                            TAG,
                            "bitmap saved, path = $path, fileSize = ${File(path).length()}"
                        )
                        BitmapUtil.recycleBitmap(bitmap)
                        // In video mode a saved photo is kept on disk but no PhotoEvt is sent.
                        if (configViewModel.isPhotoMode)
                            EventBus.getDefault().post(PhotoEvt(Uri.fromFile(File(path))))
                    }
                }
            }

            CaptureMode.CAPTURE_MODE_VIDEO -> {
                // Each tap stops the recording if isRecording(), and otherwise starts one.
                if (cameraNgin.isRecording()) {
                    // The end callback only logs the output path; nothing is posted for a finished
                    // video.
                    cameraNgin.stopRecording(object : RecordEndCallback {
                        override fun onRecordEnd(output: String) {
                            Logger.info(TAG, "onRecordEnd -> output = $output")
                        }
                    })
                } else {
                    // Progress, errors and start are only logged here, so a recording error gives
                    // the user no feedback from this view.
                    cameraNgin.startRecording(object : RecordListener {
                        override fun onRecordProgress(timeStamp: Timestamp) {
                            Logger.debug(
                                TAG, "onRecordProgress(timeStampMs = ${timeStamp.millis()})"
                            )
                        }

                        override fun onRecordError(error: Int, e: Exception) {
                            Logger.info(TAG, "onRecordError(error = $error, e = ${e.message})")
                        }

                        override fun onRecordStart() {
                            Logger.info(TAG, "onRecordStart()")
                        }

                    })
                }

            }

            else -> {}
        }
    }

    companion object {
        /**
         * Log tag used by every Logger call in this view.
         */
        private const val TAG = "CameraBottomBarView"
    }
}
