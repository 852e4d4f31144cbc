/*
 * Stand-in for the album picker library's mime-type sets (see MediaPicker.kt in this folder).
 */
package picker

object PickerMimeType {
    fun imageOnly(): Set<String> = setOf("image/*")

    fun videoOnly(): Set<String> = setOf("video/*")
}
