/*
 * A Glide bitmap transformation that cuts a centered square from the image, paints it as a circle
 * and strokes a border ring over its edge. The constructor converts the border width from dp to
 * pixels and builds one stroke paint that every transform reuses; thick and thin are shared,
 * lazily built instances with white 4 dp and 1 dp borders.
 */
package app.image

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import java.security.MessageDigest
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class CircleCropTransform(borderWidthDp: Int, borderColor: Int) : BitmapTransformation() {
    private var borderWidth: Float = 0f
    private var borderPaint: Paint? = null

    companion object {

        val thick by lazy { CircleCropTransform(4, Color.WHITE) }
        val thin by lazy { CircleCropTransform(1, Color.WHITE) }

    }

    init {
        val density: Float = Resources.getSystem().displayMetrics.density
        // Uses the system display density, so 4 dp at density 3.0 gives a 12 px stroke.
        borderWidth = borderWidthDp * density

        borderPaint = Paint()
        borderPaint!!.apply {
            isDither = true
            isAntiAlias = true
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return circleCrop(pool, toTransform)!!
    }

    fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // A 300x200 source gives size 200, x = 50 and y = 0, so 50 px is cut from each side.
        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val squared = Bitmap.createBitmap(source, x, y, size, size)
        var result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }
        val canvas = result?.let { Canvas(it) }
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val r = size / 2f
        // The image circle and the border share the radius r minus borderWidth; a stroke is
        // centered on its path, so half of the ring covers the image edge.
        canvas?.drawCircle(r, r, r - borderWidth, paint)

        if (borderPaint != null) {
            val borderRadius = r - borderWidth
            canvas?.drawCircle(r, r, borderRadius, borderPaint!!)
        }
        return result
    }

}
