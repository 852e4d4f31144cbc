/*
 * Returns every CaptureMode enum constant in declaration order, copied into a new list on each
 * call.
 */
package app.settings.items

import app.capture.CaptureMode
import javax.inject.Inject

class ItemListProvider @Inject constructor() {

    fun getItems(): List<CaptureMode> {
        val items = mutableListOf<CaptureMode>()
        items.addAll(CaptureMode.values())
        return items
    }
}
