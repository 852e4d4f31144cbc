/*
 * Pairs each capture mode with its IntDef-checked int code and a string resource for its name.
 */
package app.capture

import androidx.annotation.StringRes
import camera.fragment.R

enum class CaptureMode(@param:CaptureModeDef @get:CaptureModeDef val value: Int, @param:StringRes @get:StringRes val nameRes: Int) {
    CAPTURE_MODE_NORMAL(CaptureModeValues.NORMAL, R.string.capture_mode_normal),
    CAPTURE_MODE_VIDEO(CaptureModeValues.VIDEO, R.string.capture_mode_video);

}
