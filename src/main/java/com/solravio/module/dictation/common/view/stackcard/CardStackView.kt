package com.solravio.module.dictation.common.view.stackcard

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A stack of cards, one per item of its [StackAdapter]. Collapsed, the cards overlap like a
 * vertical list of which each card shows only its top part (the list scrolls by dragging), and
 * tapping a card expands it. Expanded, the selected card stands whole at the top in front and the
 * others lie in a pile below it (at the bottom if space is short), the next card in front and two
 * more peeking above it; tapping a pile card brings it forward, tapping the expanded card
 * collapses the stack. Taps report the new state to the item-expand listener, as [expandItem]
 * does; [moveToPosition] only tells it when asked to.
 */
class CardStackView : ViewGroup {

    /** Holds one card's view; [onExpandChanged] tells the card it became (or stopped being) the expanded one. */
    abstract class ViewHolder(val itemView: View) {
        abstract fun onExpandChanged(expanded: Boolean)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        isChildrenDrawingOrderEnabled = true
    }

    private val dp = resources.displayMetrics.density
    private val headerGap = (64 * dp).toInt()
    private val pileStep = (12 * dp).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val holders = ArrayList<ViewHolder>()
    private var adapter: StackAdapter<*>? = null
    private var expandListener: ((Boolean) -> Unit)? = null
    private var drawOrder = IntArray(0)
    private var scrollOffset = 0
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f

    /** The card in front: the expanded one, or the one last moved to. */
    var selectPosition = 0
        private set

    /** Whether a card is expanded. */
    var isExpanding = false
        private set

    fun setAdapter(adapter: StackAdapter<*>?) {
        this.adapter?.stackView = null
        this.adapter = adapter
        adapter?.stackView = this
        rebuildCards()
    }

    /** [listener] hears true when a card is expanded, false when the stack collapses. */
    fun setItemExpendListener(listener: ((expanded: Boolean) -> Unit)?) {
        expandListener = listener
    }

    fun expandItem(position: Int) {
        if (holders.isEmpty()) return
        setExpanded(position, true)
        expandListener?.invoke(true)
    }

    /**
     * Brings the card at [position] forward: expanded in its turn if the stack is expanded, else
     * scrolled to the top of the list. With [notify] the item-expand listener hears the state.
     */
    fun moveToPosition(position: Int, notify: Boolean) {
        if (holders.isEmpty()) return
        setExpanded(position, isExpanding)
        if (notify) expandListener?.invoke(isExpanding)
    }

    /** Binds every card again to its item, e.g. after the items themselves changed. */
    fun refreshCards() {
        val adapter = adapter ?: return
        if (adapter.itemCount != holders.size) return rebuildCards()
        holders.forEachIndexed { position, holder -> adapter.bind(position, holder) }
        requestLayout()
        invalidate()
    }

    internal fun rebuildCards() {
        removeAllViews()
        holders.clear()
        adapter?.let { adapter ->
            for (position in 0 until adapter.itemCount) {
                val holder = adapter.onCreateView(this, 0)
                adapter.bind(position, holder)
                holders.add(holder)
                addView(holder.itemView)
            }
        }
        if (holders.isEmpty()) isExpanding = false
        selectPosition = selectPosition.coerceIn(0, max(0, holders.size - 1))
        holders.forEachIndexed { position, holder -> holder.onExpandChanged(isExpanding && position == selectPosition) }
        requestLayout()
    }

    private fun setExpanded(position: Int, expanded: Boolean) {
        val before = if (isExpanding) selectPosition else -1
        selectPosition = position.coerceIn(0, holders.size - 1)
        isExpanding = expanded
        val after = if (expanded) selectPosition else -1
        if (before != after) {
            holders.getOrNull(before)?.onExpandChanged(false)
            holders.getOrNull(after)?.onExpandChanged(true)
        }
        if (!expanded) scrollOffset = selectPosition * headerGap
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val cardWidth = MeasureSpec.makeMeasureSpec(max(0, width - paddingLeft - paddingRight), MeasureSpec.EXACTLY)
        for (holder in holders) {
            val height = holder.itemView.layoutParams?.height ?: LayoutParams.WRAP_CONTENT
            holder.itemView.measure(cardWidth, getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, height))
        }
        val content = when {
            holders.isEmpty() -> 0
            isExpanding -> holders[selectPosition].itemView.measuredHeight + headerGap + 3 * pileStep
            else -> (holders.size - 1) * headerGap + holders.last().itemView.measuredHeight
        }
        setMeasuredDimension(width, resolveSize(content + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (holders.isEmpty()) return
        if (isExpanding) {
            val others = (selectPosition + 1 until holders.size) + (0 until selectPosition)
            val front = holders[selectPosition].itemView.measuredHeight
            val pileTop = min(paddingTop + front + pileStep, height - paddingBottom - headerGap - 2 * pileStep)
            others.forEachIndexed { k, position -> place(position, pileTop + pileStep * (2 - min(k, 2))) }
            place(selectPosition, paddingTop)
            drawOrder = (others.reversed() + selectPosition).toIntArray()
        } else {
            scrollOffset = scrollOffset.coerceIn(0, maxScroll())
            holders.indices.forEach { place(it, paddingTop + it * headerGap - scrollOffset) }
            drawOrder = IntArray(holders.size) { it }
        }
    }

    private fun place(position: Int, top: Int) {
        val card = holders[position].itemView
        card.layout(paddingLeft, top, paddingLeft + card.measuredWidth, top + card.measuredHeight)
    }

    private fun maxScroll(): Int {
        val content = (holders.size - 1) * headerGap + (holders.lastOrNull()?.itemView?.measuredHeight ?: 0)
        return max(0, content - (height - paddingTop - paddingBottom))
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int =
        if (drawOrder.size == childCount) drawOrder[drawingPosition] else drawingPosition

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!isExpanding && abs(ev.y - downY) > touchSlop) {
                dragging = true
                lastY = ev.y
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!isExpanding && abs(ev.y - downY) > touchSlop) dragging = true
                if (dragging) {
                    val dy = (lastY - ev.y).toInt()
                    lastY -= dy
                    scrollOffset = (scrollOffset + dy).coerceIn(0, maxScroll())
                    requestLayout()
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging && abs(ev.x - downX) < touchSlop && abs(ev.y - downY) < touchSlop) {
                performClick()
                tapAt(ev.x, ev.y)
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun tapAt(x: Float, y: Float) {
        val hit = drawOrder.reversed().firstOrNull { position ->
            val card = holders.getOrNull(position)?.itemView ?: return@firstOrNull false
            x >= card.left && x < card.right && y >= card.top && y < card.bottom
        }
        if (isExpanding && (hit == null || hit == selectPosition)) {
            setExpanded(selectPosition, false)
            expandListener?.invoke(false)
        } else if (hit != null) {
            expandItem(hit)
        }
    }
}
