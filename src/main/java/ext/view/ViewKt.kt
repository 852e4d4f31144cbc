/*
 * Attaches one-shot callbacks and touch handling to a View. findActivity walks the context's
 * wrapper chain to an AppCompatActivity. doOnGlobalLayout and doOnPreDraw each register a view
 * tree listener that runs the action once and then unregisters itself. setGestureCallbacks sends
 * every touch event through handleTouch, which drives a GestureDetector for the show-press
 * callback and fires the release callback on up or cancel.
 */
package ext.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity

/**
 * Unwraps base contexts until an activity appears. A plain Activity that is not an
 * AppCompatActivity, or a context that is not a wrapper, ends the search with null.
 */
fun View.findActivity(): AppCompatActivity? {
    var context = context
    while (context != null) {
        when (context) {
            is AppCompatActivity -> return context
            is Activity -> return null
            is ContextWrapper -> context = context.getBaseContext()
            else -> return null
        }
    }
    return null
}

fun View.doOnGlobalLayout(action: (() -> Unit)?) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            action?.invoke()
            // Removing itself inside the callback makes the action run on the first layout pass
            // only.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

@SuppressLint("ClickableViewAccessibility")
fun View.setGestureCallbacks(showPressAction: (() -> Unit)? = null, releaseAction: (() -> Unit)? = null) {
    val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here makes handleTouch return true for ACTION_DOWN, so the view keeps
        // receiving the rest of the gesture.
        override fun onDown(event: MotionEvent?): Boolean = true
        override fun onShowPress(event: MotionEvent?) {
            showPressAction?.invoke()
        }
    })
    setOnTouchListener { view, event -> handleTouch(releaseAction, gestureDetector, view, event) }
}

// Runs releaseAction when the touch ends or is cancelled; every event goes to the gesture detector.
fun handleTouch(
    releaseAction: (() -> Unit)?,
    gestureDetector: GestureDetector,
    view: View,
    event: MotionEvent
): Boolean {
    // UP and CANCEL are consumed here; the detector still sees them, so a press released before the
    // show-press timeout is never shown afterwards.
    return if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
        gestureDetector.onTouchEvent(event)
        releaseAction?.invoke()
        true
    } else gestureDetector.onTouchEvent(event)
}

fun View.doOnPreDraw(action: (() -> Unit)?) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            action?.invoke()
            viewTreeObserver.removeOnPreDrawListener(this)
            // Returning true lets the current draw pass go ahead.
            return true
        }
    })
}
