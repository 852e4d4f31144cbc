/*
 * Limits annotated ints to the CaptureModeValues constants, checked at source level only.
 */
package app.capture

import androidx.annotation.IntDef

@IntDef(
    value = [
        CaptureModeValues.NORMAL,
        CaptureModeValues.VIDEO
    ]
)
@Retention(AnnotationRetention.SOURCE)
annotation class CaptureModeDef
