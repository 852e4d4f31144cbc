/*
 * Int codes for capture modes, used by CaptureMode and CaptureModeDef.
 */
package app.capture

object CaptureModeValues {
    const val NORMAL = 0
    const val VIDEO = 1
}
