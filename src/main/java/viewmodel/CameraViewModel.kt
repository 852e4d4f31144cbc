package viewmodel

import androidx.lifecycle.ViewModel

/** The camera screen's start: which module opened it, which decides the screen's configuration. */
class CameraViewModel : ViewModel() {

    fun load(fromModule: String) {
        openedFrom = fromModule
    }

    companion object {
        /** A word list opens the camera for a photo of a page. */
        const val MODULE_DICTATION = "module_dictation"

        /** The module that opened the camera last; ConfigViewModel reads it. */
        @Volatile
        var openedFrom: String = ""
    }
}
