package com.solravio.lib.base.widgets.photoview

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import app.widget.OnViewDragInterceptListener
import kotlin.math.abs

/**
 * An image view for a photo to be touched: it shows its image as a plain ImageView does (fitted
 * and centred by default), gives the image's drawn rectangle as [displayRect], and reports touches.
 * A touch first goes to the [OnViewDragInterceptListener] as fractions of the image; when that
 * listener takes it (onDragStart returns true) it gets the moves and the end, and nothing else
 * happens. A touch not taken that stays put is a tap, reported to the tap listener in view
 * coordinates.
 */
class PhotoView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var tapListener: ((View, Float, Float) -> Unit)? = null
    private var dragListener: OnViewDragInterceptListener? = null
    private var dragTaken = false
    private var moved = false
    private var downX = 0f
    private var downY = 0f

    /** Where the image is drawn, in view coordinates; empty when there is no image. */
    val displayRect: RectF
        get() {
            val image = drawable ?: return RectF()
            val rect = RectF(image.bounds)
            imageMatrix.mapRect(rect)
            rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
            return rect
        }

    /** [listener] gets the view and the tap point in view coordinates. */
    fun setOnViewTapListener(listener: ((view: View, x: Float, y: Float) -> Unit)?) {
        tapListener = listener
    }

    fun setOnViewDragInterceptListener(listener: OnViewDragInterceptListener?) {
        dragListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rect = displayRect
        val fx = if (rect.width() > 0) (event.x - rect.left) / rect.width() else 0f
        val fy = if (rect.height() > 0) (event.y - rect.top) / rect.height() else 0f
        if (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop) moved = true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                moved = false
                dragTaken = dragListener?.onDragStart(fx, fy) == true
                if (dragTaken) parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragTaken) dragListener?.onDrag(fx, fy)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragTaken) {
                    dragTaken = false
                    dragListener?.onDragEnd(fx, fy)
                } else if (!moved && event.actionMasked == MotionEvent.ACTION_UP) {
                    performClick()
                    tapListener?.invoke(this, event.x, event.y)
                }
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
