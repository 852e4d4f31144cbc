package pipeline

import app.state.RenderInfo
import com.solravio.lib.render.opengl.GTexture

/** Turns a camera frame into a texture that can be drawn or read; runs on the GL thread. */
interface Renderer {
    fun start()

    fun release()

    fun resume()

    fun pause()

    /** Enabled for preview frames; disabled while a still (photo) frame is rendered at its own size. */
    fun setEnabled(enabled: Boolean)

    /** [input] rendered at [state]'s size, or null while paused or before start. */
    fun render(input: GTexture, state: RenderInfo): GTexture?
}
