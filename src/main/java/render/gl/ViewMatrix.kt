package render.gl

import android.opengl.Matrix

/**
 * Each method returns a new 4x4 matrix that scales only x and y; z keeps scale 1.
 */
object ViewMatrix {

    /**
     * 拉伸模式下的视图矩阵
     */
    fun createStretchMatrix(
        textureWidth: Int,
        textureHeight: Int,
        surfaceWidth: Int,
        surfaceHeight: Int,
    ): FloatArray {
        val stretchMatrix = FloatArray(16)
        Matrix.setIdentityM(stretchMatrix, 0)
        // Texture 1920 wide on a 1080 surface gives scaleX ≈ 1.78. A zero surface size gives an
        // infinite scale.
        val scaleX = textureWidth.toFloat() / surfaceWidth
        val scaleY = textureHeight.toFloat() / surfaceHeight
        Matrix.scaleM(stretchMatrix, 0, scaleX, scaleY, 1f)
        return stretchMatrix
    }


    /**
     * 适应模式下的视图矩阵
     */
    fun createFitMatrix(
        textureWidth: Int,
        textureHeight: Int,
        surfaceWidth: Int,
        surfaceHeight: Int,
    ): FloatArray {
        // Zero height makes the ratio Infinity or NaN. Equal ratios fall to the identity branch.
        val textureRatio = textureWidth.toFloat() / textureHeight
        val viewRatio = surfaceWidth.toFloat() / surfaceHeight

        val scaleX: Float
        val scaleY: Float
        // Texture 1920x1080 (ratio ≈ 1.78) on a 1080x1920 surface (0.5625) takes the second
        // branch: scaleX = 1, scaleY = 1080 / (1.78 × 1920) ≈ 0.32, so the whole image shows.
        if (viewRatio > textureRatio) {
            scaleX = textureRatio * surfaceHeight.toFloat() / surfaceWidth.toFloat()
            scaleY = 1.0f
        } else if (viewRatio < textureRatio) {
            scaleX = 1.0f
            scaleY = surfaceWidth.toFloat() / (textureRatio * surfaceHeight.toFloat())
        } else {
            scaleX = 1.0f
            scaleY = 1.0f
        }
        val fitMatrix = FloatArray(16)
        Matrix.setIdentityM(fitMatrix, 0)
        Matrix.scaleM(fitMatrix, 0, scaleX, scaleY, 1f)
        return fitMatrix
    }

    /**
     * 裁剪模式下的视图矩阵
     */
    fun createCropMatrix(
        textureWidth: Int,
        textureHeight: Int,
        surfaceWidth: Int,
        surfaceHeight: Int,
    ): FloatArray {
        val textureRatio = textureWidth.toFloat() / textureHeight
        val viewRatio = surfaceWidth.toFloat() / surfaceHeight

        val scaleX: Float
        val scaleY: Float
        // This mirrors createFitMatrix with the comparisons swapped. The same inputs give scaleX =
        // 1.78 × 1920 / 1080 ≈ 3.16 and scaleY = 1, the reciprocal of the fit scale, so the image
        // fills the surface and is cropped.
        if (viewRatio < textureRatio) {
            scaleX = textureRatio * surfaceHeight.toFloat() / surfaceWidth.toFloat()
            scaleY = 1.0f
        } else if (viewRatio > textureRatio) {
            scaleX = 1.0f
            scaleY = surfaceWidth.toFloat() / (textureRatio * surfaceHeight.toFloat())
        } else {
            scaleX = 1.0f
            scaleY = 1.0f
        }
        val cropMatrix = FloatArray(16)
        Matrix.setIdentityM(cropMatrix, 0)
        Matrix.scaleM(cropMatrix, 0, scaleX, scaleY, 1f)
        return cropMatrix
    }
}
