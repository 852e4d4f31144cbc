/*
 * Stand-in for the album picker library's picking screen (see MediaPicker.kt in this folder): it asks
 * the system's content picker for one item of the given type and answers with the library's
 * result extras, or RESULT_CANCELED when nothing was chosen.
 */
package picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class MediaPickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val type = intent.getStringExtra(EXTRA_MIME_TYPE) ?: "image/*"
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, Intent()
                .putParcelableArrayListExtra(EXTRA_RESULT_SELECTION_URIS, arrayListOf(uri))
                .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATHS, arrayListOf(uri.path ?: uri.toString())))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val EXTRA_MIME_TYPE = "extra_mime_type"
        const val EXTRA_RESULT_SELECTION_URIS = "extra_result_selection_uris"
        const val EXTRA_RESULT_SELECTION_PATHS = "extra_result_selection_paths"
        private const val REQUEST_PICK = 1
    }
}
