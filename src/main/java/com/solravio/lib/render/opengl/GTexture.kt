package com.solravio.lib.render.opengl

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class GTexture(val textureId: Int, val width: Int = -1, val height: Int = -1) {
    var transformMatrix: FloatArray? = null
    var scaleMode: Int? = null


    companion object {
        /**
         * Runs once, when the companion is first initialized.
         */
        init {
        }

        // Calling this triggers the class initializer.
        @JvmStatic
        fun init() {

        }
    }

    /**
     * Read with GLES20.glReadPixels from the framebuffer bound now (the texture's, as readBitmap
     * binds it), as RGBA into [bitmap]; 0 on success.
     */
    fun nativeCopyPixels(texture: Int, bitmap: Bitmap): Int = nativeReadPixels(texture, bitmap)

    fun nativeReadPixels(texture: Int, bitmap: Bitmap): Int {
        val pixels = ByteBuffer.allocateDirect(bitmap.width * bitmap.height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, bitmap.width, bitmap.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        pixels.rewind()
        bitmap.copyPixelsFromBuffer(pixels)
        return GLES20.glGetError()
    }

}
