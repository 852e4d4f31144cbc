/*
 * Binds a GTexture to a texture unit for sampling, and copies a texture into a new Bitmap through
 * a temporary framebuffer.
 */
package render.gl

import android.graphics.Bitmap
import android.opengl.GLES20
import com.solravio.lib.render.opengl.GTexture

fun GTexture.bindTexture(location: Int, textureUnit: Int, textureTarget: Int = GLES20.GL_TEXTURE_2D) {
    // For unit 2 the active unit is GL_TEXTURE0 + 2, while the sampler uniform takes the plain
    // index 2.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit)
    GLES20.glBindTexture(textureTarget, textureId)
    // 绑定纹理单元索引到着色器的sampler变量，以后着色器就可以从对应的纹理单元中采样
    GLES20.glUniform1i(location, textureUnit)
}

/**
 * 将纹理Texture数据读取到Bitmap
 */
fun GTexture.readBitmap(flipX: Boolean = false, flipY: Boolean = false): Bitmap {
    // 创建临时的FBO
    val tempFBO = IntArray(1)
    GLES20.glGenFramebuffers(1, tempFBO, 0)

    // 绑定纹理ID到临时的FBO颜色附着
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tempFBO[0])
    // checkGlError only logs, so a GL failure here does not stop the read and a Bitmap is still
    // returned.
    GlUtil.checkGlError("glBindFramebuffer")
    GLES20.glFramebufferTexture2D(
        GLES20.GL_FRAMEBUFFER,
        GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D,
        textureId,
        0
    )
    GlUtil.checkGlError("glFramebufferTexture2D")

    // 分配内存
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // 从帧缓冲读取数据
    nativeReadPixels(textureId, bitmap)
    GlUtil.checkGlError("nativeReadPixel")

    // 解绑FBO
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

    // 删除临时的FBO
    GLES20.glDeleteFramebuffers(1, tempFBO, 0)

    // On return framebuffer 0 is bound, whatever was bound before.
    return bitmap
}
