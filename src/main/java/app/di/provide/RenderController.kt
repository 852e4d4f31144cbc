package app.di.provide

import android.graphics.Bitmap
import record.RecordEndCallback as CameraCallback
import record.RecordListener as FrameListener
import kotlin.reflect.KFunction1

/**
 * Controller for camera preview, rendering and photo capture.
 */
interface RenderController {

    /**
     * Check if ready.
     */
    fun isReady(): Boolean

    /**
     * Start camera preview.
     */
    fun startPreview()

    /**
     * Set up the camera preview on a newly created GL surface (GRenderView's surface created).
     */
    fun stopPreview()

    /**
     * Bind GL context functions.
     */
    fun bindGlFunctions(runOnGl: KFunction1<Runnable, Unit>, requestRender: () -> Unit)

    /**
     * Set camera callback.
     */
    fun setCameraCallback(callback: CameraCallback?)

    /**
     * Take a photo.
     */
    fun takePhoto(callback: ((imageData: Bitmap, width: Int, height: Int) -> Unit)? = null)

    /** Resume the preview on the other camera (the top bar's switch button). */
    fun resumePreview()

    /**
     * Width and height of the preview.
     */
    fun setPreviewSize(width: Int, height: Int)

    /**
     * Release all resources.
     */
    fun release()

    /**
     * Set error callback.
     */
    fun setErrorCallback(callback: ((errorType: Int, errorCode: Int, exception: Exception?) -> Unit)?)

    /**
     * Set frame listener.
     */
    fun setFrameListener(listener: FrameListener?)

    /**
     * Separate from startPreview and resumePreview.
     */
    fun restart()

    /**
     * Lifecycle pause hook, apart from stopPreview and release.
     */
    fun onPause()
}
