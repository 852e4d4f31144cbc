package viewutil

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/** A view group's children, in drawing order. */
object ChildViews {
    fun of(group: ViewGroup): Iterable<View> = group.children.asIterable()
}
