/*
 * Pairs a 2D RGBA texture with a framebuffer whose color attachment is that texture, so drawing
 * while the framebuffer is bound fills the texture; construction makes GL calls and needs a
 * current context.
 */
package render.gl

import android.opengl.GLES20

/**
 * RenderTexture封装了OpenGL的一些概念：
 * 1、纹理Texture，用于存储渲染内容
 * 2、帧缓冲区Framebuffer，用于绑定到纹理上，将渲染内容输出到绑定的纹理中
 */
class RenderTexture(textureId: Int?, val width: Int, val height: Int) {

    // 存储渲染内容的纹理
    var textureId: Int? = textureId

    // 帧缓冲区，绑定到纹理上，渲染内容输出到绑定的纹理中
    var framebufferId: Int? = GlUtil.generateFramebuffer()

    init {
        // A supplied texture id is kept, yet the storage call below still redefines its image at
        // width by height, dropping prior contents.
        if (this.textureId == null) {
            this.textureId = GlUtil.generateTexture()
        }
        this.textureId?.run {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this)
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
            )

            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        }
        this.textureId?.run {
            this@RenderTexture.framebufferId?.apply {
                // Inside apply, this is the framebuffer id and this@run is the texture id being
                // attached.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this)
                GLES20.glFramebufferTexture2D(
                    GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, this@run, 0
                )
            }
        }
        // Resets both bindings to 0 so later draws don't reach this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}
