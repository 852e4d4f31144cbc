/*
 * Lays adapter-supplied views in a horizontal row and scrolls the row so that one chosen child
 * sits at the horizontal center of the view. AttachObserver rebuilds the children whenever the
 * adapter reports a change, then calls reset, which recomputes the scroll borders on the next
 * pre-draw and re-centers the current selection. A drag is recognised in onInterceptTouchEvent and
 * applied in onTouchEvent, clamped between leftBorder and rightBorder. On release, the child under
 * the center is selected with a Scroller animation that computeScroll advances frame by frame, and
 * selectCallback fires whenever selectedIndex takes a new value.
 */
package com.solravio.module.camera.views

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Adapter
import android.widget.LinearLayout
import android.widget.Scroller
import androidx.core.view.children
import kotlin.math.abs
import app.util.Logger
import androidx.core.view.doOnPreDraw

class HorScrollCenterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    companion object {
        const val TAG = "HorScrollCenterView"
    }

    private lateinit var scroller: Scroller
    private var lastTouchX:Float = 0f

    private var dragging = false

    /**
     * Scroll offsets, set by calcBorders, at which the first or the last child is centered; drags
     * are clamped to this range.
     */
    private var leftBorder = 0

    private var rightBorder = 0

    /**
     * Stays false until the pre-draw pass has laid out the children; while it is false,
     * selectIndex defers its scroll to the next pre-draw.
     */
    private var bordersReady = false

    /**
     * -1 means nothing is selected; selectIndex only stores indices within 0 until childCount.
     */
    private var selectedIndex = -1

    private var touchSlop = 0

    private var adapter: Adapter? = null

    private var selectCallback:((index:Int, item:Any?) -> Unit)? = null

    private val dataObserver = AttachObserver(this)

    init {
        init()
    }



    /**
     * Called during drawing; while the Scroller is still running, each frame jumps to its current
     * position and invalidates to request the next frame.
     */
    override fun computeScroll() {
        Logger.log(TAG, "computeScroll() call")
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            //跟新界面
            invalidate()
        }
    }

    /**
     * Compares each child's bounds, shifted into visible coordinates by scrollX, with the view's
     * midpoint and smooth-selects the first child that strictly straddles it; if the midpoint
     * falls in a gap or exactly on an edge, nothing is selected.
     */
    private fun selectCenterChild() {
        val centerX = width / 2
        for ((i, child) in children.withIndex()) {
            if (child.left - scrollX < centerX && child.right - scrollX > centerX) {
                Logger.log(TAG, "Select $i after scroll")
                selectIndex(i, true)
                break
            }
        }
    }

    private fun calcBorders() {
        leftBorder = left
        rightBorder = width
        doOnPreDraw {
            if (childCount <= 0) {
                return@doOnPreDraw
            }
            getChildAt(0).also {
                // For example, a view 1000 wide whose first child has left 0 and width 200 gives
                // -500 + 0 + 100 = -400, the scrollX that puts that child's center at the view's
                // center.
                leftBorder = -(width / 2) + it.left + it.width / 2
            }
            getChildAt(childCount - 1).also {
                rightBorder = -(width / 2) + it.left + it.width / 2
            }
            bordersReady = true
            Logger.log(TAG, "calcBolder, leftBorder = $leftBorder, rightBorder = $rightBorder")
        }
    }

    private fun init() {
        setGravity(Gravity.START)
        scroller = Scroller(context)
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        calcBorders()
    }



    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true takes the gesture away from the children, so item clicks only reach them
        // while no drag has started.
        val action = ev?.action?.and(MotionEvent.ACTION_MASK)
        if (action != MotionEvent.ACTION_MOVE || !dragging) {
            if (super.onInterceptTouchEvent(ev)) {
                return true
            }

            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger.log(TAG, "onInterceptTouchEvent -> ACTION_DOWN")
                    lastTouchX = ev!!.rawX
                    // A touch that lands during a running animation is intercepted at once instead
                    // of going to the child under the finger.
                    dragging = !scroller.isFinished
                }
                MotionEvent.ACTION_MOVE -> {
                    Logger.log(TAG, "onInterceptTouchEvent -> ACTION_MOVE")
                    // Measured from the down point, so a slow drag also reaches the slop.
                    val scrolledX = abs(ev!!.rawX - lastTouchX)
                    if (scrolledX >= touchSlop) {
                        lastTouchX = ev.rawX
                        dragging = true
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL ->
                    dragging = false
            }
            Logger.log(TAG, "onInterceptTouchEvent -> ret = $dragging")
            return dragging
        } else {
            return true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                Logger.log(TAG, "onTouchEvent -> ACTION_DOWN, childCount = $childCount")
                // A running scroll is stopped where it is, so it does not fight the drag.
                if (!scroller.isFinished) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    scroller.forceFinished(true)
                }
                lastTouchX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves left, which raises scrollX and brings later
                // children toward the center.
                val scrolledX = lastTouchX - event.rawX
                Logger.log(TAG, "onTouchEvent -> ACTION_MOVE, scrolledX = $scrolledX")
                if (!dragging && abs(scrolledX) > touchSlop) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    lastTouchX = event.rawX
                    Logger.log(TAG, "scrollX = ${scrollX}, deltaX = $scrolledX, leftBorder = $leftBorder, rightBorder = $rightBorder")
                    // With leftBorder -400 and scrollX -390, a delta of -30 would reach -420, so
                    // the view stops at -400 instead.
                    if (scrollX + scrolledX < leftBorder) {
                        scrollTo(leftBorder, 0)
                        return true
                    } else if (scrollX + scrolledX > rightBorder) {
                        scrollTo(rightBorder, 0)
                        return true
                    }
                    scrollBy(scrolledX.toInt(), 0)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->{
                dragging = false
                // Ending a drag always snaps to a child, so the row never rests between
                // selections.
                selectCenterChild()
            }
        }
        return true
    }

    private fun reset() {
        bordersReady = false
        calcBorders()
        // Re-centers the old index after a rebuild; if the new child count no longer contains it,
        // selectIndex does nothing.
        selectIndex(selectedIndex)
    }

    fun selectIndex(index: Int, smooth:Boolean = false) {
        // Out-of-range indices, including -1, are ignored and leave selectedIndex unchanged.
        if (index in 0 until childCount) {
            val lastIndex = selectedIndex
            selectedIndex = index
            if (bordersReady) {
                scrollToIndex(index, smooth, lastIndex)
            } else {
                doOnPreDraw {
                    scrollToIndex(index, smooth, lastIndex)
                }
            }
        }
    }

    fun setAdapter(adapter: Adapter?) {
        // The previous adapter is unregistered first so its later changes no longer rebuild this
        // view.
        this.adapter?.let {
            it.unregisterDataSetObserver(dataObserver)
        }
        this.adapter = adapter
        this.adapter?.let {
            it.registerDataSetObserver(dataObserver)
        }
        // Rebuilds at once; with a null adapter, all children are removed and none are added.
        dataObserver.onChanged()
    }

    fun setSelectChangedCall(selectCallback: ((index:Int, item:Any?) -> Unit)?) {
        this.selectCallback = selectCallback
    }

    class AttachObserver(val attachView: HorScrollCenterView) : DataSetObserver() {
        private fun selectItem(i: Int, view: View) {
            attachView.selectIndex(i)
        }
        override fun onChanged() {
            // Children are copied before removeAllViews so they can be handed back in order to
            // getView for reuse.
            val oldViews = ArrayList<View>()
            oldViews.addAll(attachView.children)
            attachView.removeAllViews()
            var iterator = oldViews.iterator()
            attachView.adapter?.let {adapter ->
                (0 until adapter.count).forEach { pos ->
                    val oldView = if (iterator.hasNext()) iterator.next() else null
                    adapter.getView(pos, oldView, attachView).let {
                        // A returned view is added only if it has no parent; views from the old
                        // snapshot are parentless again after removeAllViews.
                        if (it.parent == null) {
                            attachView.addView(it)
                        }
                        // Tapping an item selects it by position, without animation.
                        it.setOnClickListener {_ ->
                            selectItem(pos, it)
                        }
                    }
                }
            }
            attachView.reset()
        }

        override fun onInvalidated() {
            // Only the views are cleared; selectedIndex and the borders keep their old values.
            attachView.removeAllViews();
        }
    }

    private fun scrollToIndex(
        index: Int,
        smooth: Boolean,
        lastIndex: Int
    ) {
        val child: View = getChildAt(index)
        // Same centering formula as calcBorders, so dstX always lies between leftBorder and
        // rightBorder.
        val dstX = -(width / 2) + child.left + child.width / 2
        if (smooth) {
            smoothScrollTo(dstX, 0)
        } else {
            scrollTo(dstX, 0)
        }
        // The callback runs when the scroll starts, not when a smooth scroll finishes, and only if
        // the index changed.
        if (lastIndex != selectedIndex && selectedIndex != -1) {
            Logger.log(TAG, "select changed on $selectedIndex")
            selectCallback?.invoke(selectedIndex, adapter?.getItem(selectedIndex))
        }
    }

    private fun smoothScrollTo(x: Int, y:Int) {
        val dx = x - scrollX
        val dy = y - scrollY
        // Uses the Scroller's default duration; the invalidate makes the next draw call
        // computeScroll, which drives the animation.
        scroller.startScroll(scrollX, scrollY, dx, dy)
        invalidate()
    }
}
