package glfilter

import app.state.DateState
import com.solravio.lib.render.opengl.GTexture

interface TextureFilter {

    /**
     * May return null, and GlFilter does so when it draws on screen.
     */
    fun draw(inputTexture: GTexture, renderInfo: DateState): GTexture?

    fun release()
}
