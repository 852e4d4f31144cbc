package app.di.provide

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.camera.CameraAgent
import app.camera.CameraAgentFactory
import app.util.Logger
import glfilter.GlFilter
import record.RecordEndCallback
import record.RecordListener
import recorder.RecorderComponent
import settings.AppSettings
import kotlin.reflect.KFunction1

/**
 * The camera engine behind the camera screen: one per CameraFragment, shared by its GRenderView
 * and its two bars. The camera (a CameraAgent) previews into the render component's camera
 * texture; each GL frame is rendered and drawn on the screen; a photo is a still frame on the
 * render component's photo texture, read back as a bitmap.
 *
 * The calls, as their callers make them: startPreview/onPause/release follow the fragment's
 * resume, pause and destroy; onSurfaceCreated, setPreviewSize and drawFrame are GRenderView's
 * surface created, surface changed and draw-frame (on the GL thread); switchCamera is the
 * switch-camera button; isRecording, startRecording and stopRecording are the video shutter.
 */
class GCameraNgin(
    val renderComponent: RenderComponent = GlRenderComponent(),
    val recorderComponent: RecorderComponent = RecorderComponent(),
    private val cameraAgent: CameraAgent = CameraAgentFactory.CameraAgentBuilder().build(),
) : RenderController, CameraAgent.CameraStateListener, RenderComponent.RenderStateListener {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var errorCallback: ((errorType: Int, errorCode: Int, exception: Exception?) -> Unit)? = null
    private var photoCallback: ((imageData: Bitmap, width: Int, height: Int) -> Unit)? = null
    private var screenFilter: GlFilter? = null

    /** The camera to open: 0 front, 1 back, as the camera settings store it; the switch button flips it. */
    @Volatile
    private var cameraId = AppSettings.cameraFacing
    @Volatile
    private var cameraState = 0
    @Volatile
    private var surfaceReady = false
    private var configuredReported = false

    init {
        cameraAgent.setStateListener(this)
        renderComponent.setRenderStateListener(this)
    }

    override fun isRecording(): Boolean = recorderComponent.isRecording()

    override fun startPreview() {
        renderComponent.resume()
        cameraAgent.openCamera(cameraId)
    }

    override fun onSurfaceCreated() {
        renderComponent.start()
        screenFilter = GlFilter()
        surfaceReady = true
        if (cameraState == 2 || cameraState == 4) {
            cameraAgent.startPreview(renderComponent.getCameraSurfaceTexture())
        }
    }

    override fun bindGlFunctions(runOnGl: KFunction1<Runnable, Unit>, requestRender: () -> Unit) {
        renderComponent.bindGlFunctions(runOnGl, requestRender)
    }

    override fun stopRecording(callback: RecordEndCallback?) {
        recorderComponent.stop(callback)
    }

    override fun takePhoto(callback: ((imageData: Bitmap, width: Int, height: Int) -> Unit)?) {
        photoCallback = callback
        cameraAgent.takePhoto(renderComponent.getTakePhotoSurfaceTexture())
    }

    override fun switchCamera() {
        cameraId = 1 - cameraId
        cameraAgent.stopPreview()
        cameraAgent.closeCamera()
        cameraAgent.openCamera(cameraId)
    }

    override fun setPreviewSize(width: Int, height: Int) {
        renderComponent.setViewSize(width, height)
    }

    override fun release() {
        cameraAgent.stopPreview()
        cameraAgent.closeCamera()
        recorderComponent.release()
        screenFilter?.release()
        screenFilter = null
        renderComponent.stop()
    }

    override fun setErrorCallback(callback: ((errorType: Int, errorCode: Int, exception: Exception?) -> Unit)?) {
        errorCallback = callback
    }

    override fun startRecording(listener: RecordListener?) {
        recorderComponent.start(listener)
    }

    override fun drawFrame() {
        val frame = renderComponent.renderFrame() ?: return
        val texture = frame.first ?: return
        val state = frame.second ?: return
        screenFilter?.draw(texture, state)
    }

    override fun onPause() {
        cameraAgent.stopPreview()
        cameraAgent.closeCamera()
        renderComponent.onPause()
    }

    /**
     * Once configured (state 2) the camera's sizes go to the render component and its preview
     * starts on the camera texture. The error callback hears the first configuration (the
     * controls may be shown) and a disabled or failed camera (6), on the main thread.
     */
    override fun onCameraStateChanged(oldState: Int, state: Int, ex: Exception?) {
        Logger.i(TAG, "camera state $oldState -> $state")
        cameraState = state
        if (state == 2) {
            renderComponent.setTextureSizes(cameraAgent.getPreviewSize(), cameraAgent.getPictureSize())
            if (surfaceReady) cameraAgent.startPreview(renderComponent.getCameraSurfaceTexture())
        }
        if ((state == 2 && !configuredReported) || state == 6) {
            if (state == 2) configuredReported = true
            mainHandler.post { errorCallback?.invoke(state, oldState, ex) }
        }
    }

    /** The still frame as a bitmap, to the shutter's callback; then the preview starts again. */
    override fun onPhotoTaken(imageData: Bitmap, width: Int, height: Int) {
        photoCallback?.invoke(imageData, width, height)
        cameraAgent.stopPreview()
        cameraAgent.startPreview(renderComponent.getCameraSurfaceTexture())
    }

    override fun onRenderStateChanged(oldState: Int, newState: Int, exception: Exception?) {
        Logger.i(TAG, "render state $oldState -> $newState")
    }

    companion object {
        private const val TAG = "GCameraNgin"
    }
}
