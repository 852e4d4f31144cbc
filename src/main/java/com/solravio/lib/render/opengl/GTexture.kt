package com.solravio.lib.render.opengl

import android.graphics.Bitmap

data class GTexture(val textureId: Int, val width: Int = -1, val height: Int = -1) {
    var floatData: FloatArray? = null
    var extraId: Int? = null


    companion object {
        /**
         * Runs once, when the companion is first initialized.
         */
        init {
            System.loadLibrary("baseGl")
        }

        // Calling this triggers the class initializer, which loads the native library.
        @JvmStatic
        fun init() {

        }
    }

    /**
     * Backed by "baseGl"; calling either one before that library is loaded fails.
     */
    external fun nativeCopyPixels(texture: Int, bitmap: Bitmap): Int

    external fun nativeReadPixels(texture: Int, bitmap: Bitmap): Int

}
