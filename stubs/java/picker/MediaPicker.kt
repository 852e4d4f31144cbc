/*
 * Stand-in for the album picker library (picker.MediaPicker, PickerMimeType, engine.GlideImageEngine),
 * which no public repository serves. It keeps the library's builder calls and its result: forResult
 * starts MediaPickerActivity through the caller's launcher, which lets the person choose one item
 * with the system's content picker and returns it under the library's result extras
 * ("extra_result_selection_uris", "extra_result_selection_paths"). The grid options (countable,
 * camera cell, theme, span count, grid size, thumbnail scale, image engine, preview) have no effect.
 */
package picker

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import engine.GlideImageEngine

class MediaPicker private constructor(private val activity: Activity?) {
    private var mimeTypes: Set<String> = PickerMimeType.imageOnly()

    fun choose(mimeTypes: Set<String>) = apply { this.mimeTypes = mimeTypes }

    fun countable(countable: Boolean) = this

    fun showCamera(show: Boolean) = this

    fun theme(themeRes: Int) = this

    fun spanCount(count: Int) = this

    fun gridExpectedSize(size: Int) = this

    fun maxSelectable(count: Int) = this

    fun thumbnailScale(scale: Float) = this

    fun imageEngine(engine: GlideImageEngine) = this

    fun showPreview(show: Boolean) = this

    /** Opens the picker; the chosen item comes back to [launcher] with RESULT_OK. */
    fun forResult(launcher: ActivityResultLauncher<Intent>) {
        val context = activity ?: return
        launcher.launch(Intent(context, MediaPickerActivity::class.java)
            .putExtra(MediaPickerActivity.EXTRA_MIME_TYPE, mimeTypes.first()))
    }

    companion object {
        fun from(activity: Activity?) = MediaPicker(activity)
    }
}
