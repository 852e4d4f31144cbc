/*
 * Writes a bitmap to disk as a JPEG at quality 95, by default into a newly named file in the
 * device image directory, and returns the path on success or null if opening or compressing
 * throws.
 */
package app.image

import android.annotation.SuppressLint
import android.graphics.Bitmap
import app.util.DeviceUtil
import app.util.Logger
import java.io.File
import java.io.FileOutputStream

object BitmapSaver {

    private val TAG = BitmapSaver::class.java.simpleName

    fun defaultFilePath(): String {
        val out = File(DeviceUtil.imageDir, DeviceUtil.newJpgFileName())
        return out.absolutePath
    }

    @SuppressLint("RestrictedApi")
    fun saveBitmap(bitmap: Bitmap, w: Int, h: Int, file: String = defaultFilePath()): String? {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
        } catch (e: Exception) {
            Logger.error(e)
            return null
        } finally {
            // Closing in finally releases the stream on both the success and failure paths.
            fos?.close()
        }
        return file
    }

    fun checkFile(file: String) {
    }

}
