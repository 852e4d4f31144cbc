package app.di.provide

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import com.solravio.lib.render.opengl.GTexture
import app.state.RenderInfo
import model.CameraSize
import kotlin.reflect.KFunction1

/**
 * Component interface for rendering frames.
 * Defines the contract for different camera renderers (GL, Compose, etc.)
 */
interface RenderComponent {

    /**
     * Callback interface for render state changes.
     */
    interface RenderStateListener {

        /**
         * Called when photo is taken.
         */
        fun onPhotoTaken(imageData: Bitmap, width: Int, height: Int)

        /**
         * Called when render state changes.
         */
        fun onRenderStateChanged(oldState: Int, newState: Int, exception: Exception? = null)
    }

    /**
     * Size of the target view. The GL implementation returns null from renderFrame until both
     * values are positive, and uses this size for the preview output.
     */
    fun setViewSize(width: Int, height: Int)

    /**
     * Start the render component and initialize resources.
     */
    fun start()

    /**
     * Stop the render component and release resources.
     */
    fun stop()

    /**
     * Resume the render component.
     */
    fun resume()

    /**
     * Bind GL context functions.
     */
    fun bindGlFunctions(
        runOnGl: KFunction1<Runnable, Unit>,
        requestRender: () -> Unit
    )

    /**
     * Render a frame.
     */
    fun renderFrame(): Pair<GTexture?, RenderInfo?>?

    /**
     * Set the render state listener.
     */
    fun setRenderStateListener(listener: RenderStateListener?)

    /**
     * Get the camera surface texture for frame capture.
     */
    fun getCameraSurfaceTexture(): SurfaceTexture?

    /**
     * Get the take photo surface texture.
     */
    fun getTakePhotoSurfaceTexture(): SurfaceTexture?

    /**
     * Set input and output texture sizes for proper rendering.
     */
    fun setTextureSizes(
        inputSize: CameraSize?,
        outputSize: CameraSize?
    )

    /**
     * Distinct from stop: the GL implementation only pauses its renderer here and keeps its
     * surface textures and texture ids.
     */
    fun onPause()
}
