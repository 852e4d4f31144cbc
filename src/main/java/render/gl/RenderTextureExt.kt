/*
 * Helpers over a RenderTexture's ids: clear readies its framebuffer for drawing, toBitmap reads
 * pixels through a GTexture, and release deletes both GL objects and nulls them, after which
 * clear, release and toBitmap do nothing.
 */
package render.gl

import android.graphics.Bitmap
import android.opengl.GLES20
import com.solravio.lib.render.opengl.GTexture

/**
 * 将渲染结果清空为全黑
 */
fun RenderTexture.clear() {
    // The framebuffer stays bound afterward; unbindFramebuffer restores the default one.
    framebufferId?.also {
        GLES20.glViewport(0, 0, width, height)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, it)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}

fun RenderTexture.toGTexture(): GTexture? {
    return textureId?.let { GTexture(it, width, height) }
}

fun RenderTexture.release() {
    textureId?.run {
        GlUtil.deleteTexture(this)
        textureId = null
    }
    framebufferId?.run {
        GlUtil.deleteFramebuffer(this)
        framebufferId = null
    }
}

fun RenderTexture.toBitmap(): Bitmap? {
    return toGTexture()?.run {
        this.readBitmap()
    }
}

fun RenderTexture.unbindFramebuffer() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
}
