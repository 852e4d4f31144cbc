/*
 * Overlap tests for integer and float rectangles; touching edges count as intersecting, so right
 * 10 against other.left 10 gives true.
 */
package ext.view

import android.graphics.Rect
import android.graphics.RectF

fun Rect.intersects(other: Rect): Boolean =
    right >= other.left &&
            bottom >= other.top &&
            other.right >= left &&
            other.bottom >= top

fun RectF.intersects(other: RectF): Boolean =
    !(right < other.left ||
            bottom < other.top ||
            other.right < left ||
            other.bottom < top)
