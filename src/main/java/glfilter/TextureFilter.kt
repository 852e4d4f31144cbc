/*
 * Contract for one drawing step that may return an output texture.
 */
package glfilter

import app.state.RenderInfo
import com.solravio.lib.render.opengl.GTexture

interface TextureFilter {

    fun draw(inputTexture: GTexture, renderInfo: RenderInfo): GTexture?

    fun release()
}
