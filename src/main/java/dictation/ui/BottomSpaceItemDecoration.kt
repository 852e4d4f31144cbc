/*
 * Adds a fixed gap of 10 dp below every item of a RecyclerView, converted to pixels on each offset
 * pass.
 */
package dictation.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DeviceUtil

class BottomSpaceItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = DeviceUtil.dpToPx(10F)
    }
}
