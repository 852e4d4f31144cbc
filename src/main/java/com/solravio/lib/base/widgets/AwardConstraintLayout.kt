/*
 * A ConstraintLayout whose touch interception, touch handling and size changes can be handled by
 * lambdas set from outside instead of by subclassing.
 */
package com.solravio.lib.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class AwardConstraintLayout : ConstraintLayout {
    // A touch handler returning true consumes the event.
    var interceptTouchHandler: ((MotionEvent?) -> Boolean)? = null

    var touchHandler: ((MotionEvent?) -> Boolean)? = null

    var sizeChangedHandler: ((Int, Int, Int, Int) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A handler returning true takes the gesture from the children and skips the base check;
        // false or no handler falls back to ConstraintLayout's own rule.
        return interceptTouchHandler?.invoke(ev) == true || super.onInterceptTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The handler gets the new width and height, then the previous ones, which are 0 on the
        // first layout.
        sizeChangedHandler?.invoke(w, h, oldw, oldh)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Any result other than true, including a missing handler, leaves the event to the default
        // handling.
        return touchHandler?.invoke(event) == true || super.onTouchEvent(event)
    }
}
