package viewmodel

import androidx.lifecycle.ViewModel

/** The camera screen's configuration, shared by its two bars. */
class ConfigViewModel : ViewModel() {

    /** Photos only, handed back as a PhotoEvt: the camera was opened by a word list. */
    val isPhotoMode: Boolean
        get() = CameraViewModel.openedFrom == CameraViewModel.MODULE_DICTATION
}
