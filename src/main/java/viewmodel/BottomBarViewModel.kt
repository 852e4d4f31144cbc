package viewmodel

import androidx.lifecycle.ViewModel
import app.capture.CaptureMode

/** The bottom bar's state: the capture mode that the shutter acts in. */
class BottomBarViewModel : ViewModel() {
    var captureMode: CaptureMode = CaptureMode.CAPTURE_MODE_NORMAL
}
