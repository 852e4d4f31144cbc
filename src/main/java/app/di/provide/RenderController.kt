package app.di.provide

import android.graphics.Bitmap
import record.RecordEndCallback
import record.RecordListener
import kotlin.reflect.KFunction1

/**
 * Controller for camera preview, rendering and photo capture.
 */
interface RenderController {

    /**
     * Whether a video is being recorded.
     */
    fun isRecording(): Boolean

    /**
     * Start camera preview.
     */
    fun startPreview()

    /**
     * Set up the camera preview on a newly created GL surface (GRenderView's surface created).
     */
    fun onSurfaceCreated()

    /**
     * Bind GL context functions.
     */
    fun bindGlFunctions(runOnGl: KFunction1<Runnable, Unit>, requestRender: () -> Unit)

    /**
     * Stop recording; [callback] hears where the video went.
     */
    fun stopRecording(callback: RecordEndCallback?)

    /**
     * Take a photo.
     */
    fun takePhoto(callback: ((imageData: Bitmap, width: Int, height: Int) -> Unit)? = null)

    /** Resume the preview on the other camera (the top bar's switch button). */
    fun switchCamera()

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
     * Start recording; [listener] hears its start, progress and errors.
     */
    fun startRecording(listener: RecordListener?)

    /**
     * Render the current camera frame and draw it on the screen (GRenderView's draw-frame).
     */
    fun drawFrame()

    /**
     * Lifecycle pause hook: stops the preview and closes the camera, apart from release.
     */
    fun onPause()
}
