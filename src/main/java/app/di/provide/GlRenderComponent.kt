/*
 * Draws camera preview frames and captures photos with OpenGL, using two SurfaceTextures, each
 * backed by a generated GL texture: one for the live camera stream and one for the photo stream.
 * When either surface gets a frame, its callback queues work on the GL thread through the bound
 * runOnGl. That work latches the image and copies its transform matrix and timestamp into shared
 * fields, and the callback then asks for a render. The host's renderFrame call either renders the
 * preview at view size and returns it, or, when a photo frame was latched, renders a cropped
 * photo, hands its bitmap to the listener and returns null. bindGlFunctions, start, setViewSize
 * and setTextureSizes must all have run before frames render.
 */
package app.di.provide

import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import app.state.RenderInfo
import app.util.Logger
import com.solravio.lib.render.opengl.GTexture
import model.CameraSize
import frame.Timestamp
import pipeline.Renderer
import pipeline.RendererImpl
import render.gl.FIT
import render.gl.GlUtil
import render.gl.readBitmap
import kotlin.math.min
import kotlin.reflect.KFunction1

/**
 * OpenGL-based render component implementation.
 */
class GlRenderComponent : RenderComponent {

    companion object {
        private const val TAG = "GRenderComponent"
    }

    // GL context
    private var runOnGlFunc: KFunction1<Runnable, Unit>? = null
    /**
     * Both GL hooks stay null until bindGlFunctions. Until then runOnGl drops queued work and
     * requestRender does nothing, so frames that arrive early are never latched.
     */
    private var requestRenderFunc: (() -> Unit)? = null

    // Textures
    private var cameraSurfaceTexture: SurfaceTexture? = null
    private var takePhotoSurfaceTexture: SurfaceTexture? = null
    /**
     * Zero until start generates the textures.
     */
    private var cameraTextureId: Int = 0
    private var takePhotoTextureId: Int = 0

    // State
    private var timestamp: Long = 0
    /**
     * renderFrame renders nothing until the view width and height and the input texture width and
     * height are all positive. The output size is read only on the photo path.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var inputTextureWidth: Int = 0
    private var inputTextureHeight: Int = 0
    private var outputTextureWidth: Int = 0
    private var outputTextureHeight: Int = 0

    // Listeners
    private var renderStateListener: RenderComponent.RenderStateListener? = null

    // Rendering
    private var renderer: Renderer? = RendererImpl()
    /**
     * Frame-available callbacks for the camera texture run on this dedicated thread, not on the
     * main looper. The thread is started before its looper is read, and quit in stop.
     */
    private val handler = Handler(HandlerThread("${TAG}_frameAvail").apply { start() }.looper)

    /**
     * 0 at first, 1 once a frame first renders, 2 after stop. Listeners receive the old value
     * alongside the new one.
     */
    private var renderState: Int = 0
    /**
     * Ensures state 1 is reported only on the first renderable frame; nothing in this class resets
     * it.
     */
    private var isRenderReady: Boolean = false
    // Set when a take-photo frame arrived and must be rendered on the next frame
    private var takePhotoFrameAvailable: Boolean = false
    /**
     * Shared by both frame paths: whichever frame was latched last has written it, and renderFrame
     * gives this array to the texture it draws.
     */
    private var transformMatrix: FloatArray = FloatArray(16)

    /**
     * Runs on the frame-available thread. Latching is queued onto the GL thread, while
     * requestRender is called right away rather than from inside the queued work.
     */
    private fun onCameraFrame(surfaceTexture: SurfaceTexture) {
        runOnGl {
            try {
                // Null after stop, so work still queued from before stop does nothing.
                cameraSurfaceTexture?.let { cst ->
                    cst.updateTexImage()
                    cst.getTransformMatrix(transformMatrix)
                    timestamp = cst.timestamp
                }
            } catch (e: Exception) {
                // A failed latch is logged and swallowed. The matrix and timestamp keep their last
                // values, and a render is still requested.
                Logger.e(TAG, e)
            }
        }
        requestRender()
    }

    /**
     * Registered without a handler, unlike the camera listener. The queued work sets the flag that
     * makes the next renderFrame take the photo path.
     */
    private fun onTakePhotoFrame(surfaceTexture: SurfaceTexture) {
        runOnGl {
            Logger.d(TAG, "takePhotoSurfaceTexture onFrameAvailable => surfaceTexture = $surfaceTexture")
            try {
                takePhotoSurfaceTexture?.updateTexImage()
                takePhotoSurfaceTexture?.getTransformMatrix(transformMatrix)
                // Reads the timestamp from the callback's texture, which is the photo surface
                // registered in start.
                timestamp = surfaceTexture.timestamp
                takePhotoFrameAvailable = true
            } catch (e: java.lang.Exception) {
                Logger.e(TAG, e)
            }
        }
        requestRender()
    }

    private fun runCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * The listener is told before the field changes, so it sees the previous state as oldState.
     */
    private fun updateRenderState(newState: Int) {
        renderStateListener?.onRenderStateChanged(renderState, newState)
        renderState = newState
    }

    private fun requestRender() {
        requestRenderFunc?.invoke()
    }

    /**
     * Wraps the lambda in a Runnable for the bound function; when nothing is bound, the work is
     * dropped.
     */
    private fun runOnGl(runnable: () -> Unit) {
        runOnGlFunc?.invoke(Runnable {
            runCallback(runnable)
        })
    }

    /**
     * Set the size of the view.
     */
    override fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    override fun start() {
        // Creates both surface/texture pairs. Camera frame callbacks go to the dedicated handler
        // thread.
        cameraTextureId = GlUtil.generateTexture()
        cameraSurfaceTexture = SurfaceTexture(cameraTextureId).apply {
            setOnFrameAvailableListener({ texture: SurfaceTexture ->
                onCameraFrame(texture)
            }, handler)
        }

        takePhotoTextureId = GlUtil.generateTexture()
        takePhotoSurfaceTexture = SurfaceTexture(takePhotoTextureId).apply {
            setOnFrameAvailableListener({ texture: SurfaceTexture ->
                onTakePhotoFrame(texture)
            })
        }

        renderer?.start()
    }

    /**
     * Stop the render component and release resources.
     */
    override fun stop() {
        // Releases the renderer first, then each surface and its texture. Nulling the surfaces
        // makes the getters return null and makes queued latch work skip. quitSafely lets
        // callbacks already due on the frame thread run before the thread ends.
        renderer?.release()
        cameraSurfaceTexture?.release()
        cameraSurfaceTexture = null
        GlUtil.deleteTexture(cameraTextureId)
        takePhotoSurfaceTexture?.release()
        takePhotoSurfaceTexture = null
        GlUtil.deleteTexture(takePhotoTextureId)
        handler.looper.quitSafely()
        updateRenderState(2)
    }

    override fun resume() {
        renderer?.resume()
    }

    /**
     * Bind GL context functions.
     */
    override fun bindGlFunctions(
        runOnGl: KFunction1<Runnable, Unit>,
        requestRender: () -> Unit
    ) {
        this.runOnGlFunc = runOnGl
        this.requestRenderFunc = requestRender
    }

    /**
     * Returns null when any needed size is not positive, when there is no renderer, or after a
     * photo frame is handled. Otherwise it returns the preview texture, which may be null, with
     * its size and timestamp.
     */
    override fun renderFrame(): Pair<GTexture?, RenderInfo?>? {
        if (inputTextureWidth > 0 && inputTextureHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            if (!isRenderReady) {
                updateRenderState(1)
                isRenderReady = true
            }
            val currentRenderer = renderer
            if (currentRenderer != null) {
                // A pending photo frame takes this call in place of the preview, so no preview
                // texture is returned for this frame.
                if (takePhotoFrameAvailable) {
                    val photoTexture = GTexture(takePhotoTextureId, outputTextureWidth, outputTextureHeight)
                    photoTexture.transformMatrix = transformMatrix
                    photoTexture.scaleMode = FIT
                    // The scale fits the view inside the photo output. Example: output 4000x3000
                    // and view 1080x1920 give min(3.70, 1.5625) = 1.5625, so the scaled view is
                    // 1687.5x3000.
                    val scale = min(
                        outputTextureWidth.toFloat() / viewWidth,
                        outputTextureHeight.toFloat() / viewHeight
                    )
                    val matrix = Matrix()
                    val outputRect = RectF(
                        0.0f, 0.0f,
                        outputTextureWidth.toFloat(),
                        outputTextureHeight.toFloat()
                    )
                    // CENTER fits that rect into the output rect. Because the scale makes one side
                    // equal and the other no larger, this is in effect a shift, here x + 1156.25.
                    matrix.setRectToRect(
                        RectF(
                            0.0f,
                            0.0f,
                            viewWidth.toFloat() * scale,
                            viewHeight.toFloat() * scale
                        ), outputRect, Matrix.ScaleToFit.CENTER
                    )
                    matrix.invert(matrix)
                    val cropRect = RectF(
                        0.0f, 0.0f,
                        outputTextureWidth.toFloat(),
                        outputTextureHeight.toFloat()
                    )
                    // The inverted shift maps the output rect to (-1156.25, 0, 2843.75, 3000),
                    // still 4000x3000 in size. The even rounding below would turn a width of 1081
                    // into 1080.
                    matrix.mapRect(cropRect)
                    // Round the cropped size down to even values
                    val cameraSize = CameraSize(
                        (cropRect
                            .width().toInt() shr 1) shl 1,
                        (cropRect
                            .height().toInt() shr 1) shl 1
                    )
                    val photoState = RenderInfo()
                    photoState.size = cameraSize
                    photoState.timestamp = Timestamp(this.timestamp)
                    // The renderer is disabled only for the photo render and enabled again
                    // afterwards, so later preview frames render with it enabled.
                    currentRenderer.setEnabled(false)

                    val renderedTexture = currentRenderer.render(photoTexture, photoState)

                    if (renderedTexture != null) {
                        // The reported size is the cropped size, not a size read from the bitmap.
                        renderStateListener?.onPhotoTaken(renderedTexture.readBitmap(), photoState.size.width, photoState.size.height)
                    }
                    currentRenderer.setEnabled(true)
                    // The flag clears even when rendering gave null, so each latched photo frame
                    // is handled once.
                    takePhotoFrameAvailable = false
                } else {
                    // Preview path: the camera texture at the size given by setTextureSizes,
                    // rendered to the view size.
                    val inputTexture = GTexture(
                        cameraTextureId,
                        inputTextureWidth,
                        inputTextureHeight
                    )
                    inputTexture.transformMatrix = transformMatrix
                    inputTexture.scaleMode = FIT
                    val outputSize = CameraSize(
                        viewWidth,
                        viewHeight
                    )
                    val state = RenderInfo()
                    state.size = outputSize
                    state.timestamp = Timestamp(this.timestamp)
                    val outputTexture = currentRenderer.render(inputTexture, state)
                    return Pair(outputTexture, state)
                }
            }
        }
        return null
    }

    /**
     * Set the render state listener.
     */
    override fun setRenderStateListener(listener: RenderComponent.RenderStateListener?) {
        this.renderStateListener = listener
    }

    /**
     * Get the camera surface texture.
     */
    override fun getCameraSurfaceTexture(): SurfaceTexture? = cameraSurfaceTexture

    /**
     * Get the take photo surface texture.
     */
    override fun getTakePhotoSurfaceTexture(): SurfaceTexture? = takePhotoSurfaceTexture

    /**
     * A null argument keeps the earlier size for that side; only the input size is logged.
     */
    override fun setTextureSizes(inputSize: CameraSize?, outputSize: CameraSize?) {
        if (inputSize != null) {
            inputTextureWidth = inputSize.width
            inputTextureHeight = inputSize.height
        }
        if (outputSize != null) {
            outputTextureWidth = outputSize.width
            outputTextureHeight = outputSize.height
        }
        Logger.i(TAG, "inputTextureWidth = $inputTextureWidth, inputTextureHeight = $inputTextureHeight")
    }

    override fun onPause() {
        // Pauses only the renderer; surfaces and textures stay alive until stop.
        renderer?.pause()
    }
}
