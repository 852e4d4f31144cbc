/*
 * A RecyclerView item-touch listener that selects a contiguous range of items as the finger drags
 * sideways across them. onInterceptTouchEvent follows each gesture from its down point and claims
 * it once horizontal travel reaches the touch slop and exceeds vertical travel. After that,
 * RecyclerView sends the moves to onTouchEvent, which extends the selection from the first item
 * touched to the item under the finger. Each position comes from a tag on the child view.
 * selectedPositions makes sure onItemSelected fires once per position. Lifting or cancelling
 * clears the set, and for a claimed gesture it also calls onSelectionEnd.
 */
package app.touch

import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import app.util.Logger
import viewutil.ChildViews
import java.util.LinkedHashSet
import kotlin.math.abs

abstract class DragSelectTouchListener : RecyclerView.OnItemTouchListener {

    /**
     * -1 means no anchor; the first item touched in a drag becomes the anchor.
     */
    private var startPosition = -1

    private var lastX: Float = 0F
    private var lastY: Float = 0F
    private var downX: Float = 0F
    private var downY: Float = 0F
    private var touchSlop = -1
    private var dragging : Boolean = false
    /**
     * Set when a gesture is judged vertical or diagonal, so the rest of that gesture stays with
     * the RecyclerView.
     */
    private var gestureRejected = false
    protected var selectedPositions: MutableSet<Int> = LinkedHashSet()

    protected var adapter :RecyclerView.Adapter<*>? = null

    companion object {
        private val TAG = DragSelectTouchListener::class.java.simpleName
    }

    override fun onTouchEvent(view: RecyclerView, event: MotionEvent) {
        when(event.actionMasked){
            MotionEvent.ACTION_DOWN->{
                Logger.d(TAG,"onTouchEvent -> ACTION_DOWN")
                dragging = false
            }
            MotionEvent.ACTION_MOVE->{
                Logger.d(TAG,"onTouchEvent -> ACTION_MOVE， x = ${event.x}, y = ${event.y}")
                selectRange(view, event.x, event.y)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL->{
                Logger.d(TAG,"onTouchEvent -> ACTION_UP")
                selectedPositions.clear()
                dragging = false
                onSelectionEnd()
            }
        }

    }


    fun selectRange(view: RecyclerView, x: Float, y: Float) {

        val selectedPosition = findItemAt(view, x, y)
        if (selectedPosition != null) {
            Logger.d(TAG, "touch item position = $selectedPosition")

            // An empty set means a new drag, so any anchor left over from an earlier gesture is
            // dropped.
            if (selectedPositions.isEmpty()){
                startPosition = -1
            }
            if (startPosition == -1){
                startPosition = selectedPosition
                selectItem(selectedPosition)
            }else{
                // Both bounds are inclusive: with anchor 3 and the finger on 6, items 3 through 6
                // are selected. Moving back toward the anchor deselects nothing.
                if (selectedPosition > startPosition){
                    for (n in startPosition..selectedPosition){
                        selectItem(n)
                    }
                }
                if (selectedPosition < startPosition){
                    for (n in selectedPosition..startPosition){
                        selectItem(n)
                    }
                }
            }


        }
    }

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Logger.d(TAG, "ACTION_DOWN")
                 downX = event.x
                downY = event.y
                adapter = recyclerView.adapter
                touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
                dragging = false
                gestureRejected = false
            }
            MotionEvent.ACTION_MOVE -> {
                Logger.d(TAG, "ACTION_MOVE")
                val dx = abs(event.x - downX)
                val dy = abs(event.y - downY)

                // Once a gesture is claimed, each later move goes to onTouchEvent.
                if (dragging) return true
                if (gestureRejected) return false

                // 还没超过触发阈值，继续观察
                if (dx < touchSlop) return false

                // With a slop of 16, dx 20 and dy 5 start a drag, and the item under the down
                // point becomes the anchor.
                if (!dragging && dx > dy) {
                    // 横向手势开始被识别
                    Logger.d(TAG,"dx > dy")
                    dragging = true
                    selectRange(recyclerView, downX, downY)
                    return dragging
                }

                // 竖向或斜向 → 放弃
                gestureRejected  = true
                return dragging
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Logger.d(TAG, "ACTION_UP")
                dragging = false
                gestureRejected = false
                selectedPositions.clear()
            }
        }
        return dragging
    }

    fun findItemAt(view: RecyclerView, x: Float, y: Float): Int? {
        for (child in ChildViews.of(view)) {
            val rect = RectF(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat())
            if (rect.contains(x, y)) {
                // Returns the tag of the first child whose bounds hold the point, or null if that
                // tag isn't an Int.
                return child.getTag(R.id.l8) as? Int
            }
        }
        return null
    }

    // 必须重写
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        Logger.d(TAG, "onRequestDisallowInterceptTouchEvent()")
    }


    /**
     * Subclasses are told only about positions not yet in the set.
     */
    fun selectItem(position: Int) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position)
            onItemSelected(position)
        }
    }

    abstract fun onItemSelected(position: Int)
    abstract fun onSelectionEnd()



}
