package pipeline

import app.state.RenderInfo
import com.solravio.lib.render.opengl.GTexture
import glfilter.ExternalTextureFilter
import render.gl.release

/**
 * Renders the camera's external (OES) texture offscreen into a 2D texture. Preview frames share
 * one filter, whose framebuffer follows the render size; a still frame gets a filter of
 * its own at its own size, released when the renderer is enabled again.
 */
class RendererImpl : Renderer {
    private var previewFilter: ExternalTextureFilter? = null
    private var stillFilter: ExternalTextureFilter? = null
    private var enabled = true
    private var paused = false

    override fun start() {
        previewFilter = ExternalTextureFilter().apply { offscreen = true }
    }

    override fun release() {
        release(previewFilter)
        previewFilter = null
        release(stillFilter)
        stillFilter = null
    }

    override fun resume() {
        paused = false
    }

    override fun pause() {
        paused = true
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (enabled) {
            release(stillFilter)
            stillFilter = null
        }
    }

    override fun render(input: GTexture, state: RenderInfo): GTexture? {
        if (paused) return null
        val filter = if (enabled) previewFilter
        else stillFilter ?: ExternalTextureFilter().apply { offscreen = true }.also { stillFilter = it }
        return filter?.draw(input, state)
    }

    private fun release(filter: ExternalTextureFilter?) {
        filter?.framebuffer?.release()
        filter?.release()
    }
}
