/*
 * Draws a row of equal tabs inside one rounded outline and turns taps into tab changes. titles,
 * currentTab and paint are shared between the methods. setTabData stores a copy of the titles and
 * re-clamps currentTab; onMeasure sizes every segment to the widest title; onDraw draws the
 * outline, the filled current segment and then the titles. onTouchEvent maps a tap's x to an
 * index, then either reports a reselect or updates currentTab before telling the listener.
 */
package com.solravio.module.dictation.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.widget.OnTabSelectListener
import kotlin.math.abs
import kotlin.math.max

/**
 * A segmented control drawn on a canvas: a pill-shaped outline split into equal segments, one per
 * title given to [setTabData], with the current tab filled. Tapping a segment makes it current
 * and reports it to the [OnTabSelectListener] (onTabReselect when it already was current).
 * Setting [currentTab] in code moves the highlight without telling the listener.
 */
class SegmentTabLayout : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val dp = resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * dp
    }
    private val rect = RectF()
    private var titles: Array<String> = emptyArray()
    private var listener: OnTabSelectListener? = null
    private var downX = 0f
    private var downY = 0f

    /** The index of the highlighted tab, kept within the tabs that exist. */
    var currentTab: Int = 0
        set(value) {
            // With three titles, 5 becomes 2 and -1 becomes 0; with no titles, max(0, -1) keeps
            // the range 0..0.
            field = value.coerceIn(0, max(0, titles.size - 1))
            invalidate()
        }

    fun setTabData(titles: Array<String>) {
        // A copy keeps later changes to the caller's array from altering the tabs without a new
        // measure.
        this.titles = titles.copyOf()
        // Assigning the property to itself runs its setter, which clamps the index to the new
        // title count and redraws.
        currentTab = currentTab
        requestLayout()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widest = titles.maxOfOrNull { paint.measureText(it) } ?: 0f
        // Every segment gets the widest title's width plus 32 dp; three titles with the widest at
        // 60 px on density 2 ask for 3 * (60 + 64) = 372 px plus padding.
        val w = (titles.size * (widest + 32 * dp)).toInt() + paddingLeft + paddingRight
        val h = (32 * dp).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (titles.isEmpty()) return
        val stroke = 1 * dp
        // Insetting by half the stroke keeps the whole outline stroke inside the padded area.
        rect.set(paddingLeft + stroke / 2, paddingTop + stroke / 2, width - paddingRight - stroke / 2, height - paddingBottom - stroke / 2)
        val radius = rect.height() / 2
        val segment = rect.width() / titles.size
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = ACCENT
        canvas.drawRoundRect(rect, radius, radius, paint)
        val left = rect.left
        val textY = rect.centerY() - (paint.descent() + paint.ascent()) / 2
        // rect is reused for the fill by moving its sides onto the current segment, while the fill
        // keeps the outline's full corner radius.
        rect.left = left + segment * currentTab
        rect.right = rect.left + segment
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rect, radius, radius, paint)
        titles.forEachIndexed { index, title ->
            paint.color = if (index == currentTab) Color.WHITE else ACCENT
            canvas.drawText(title, left + segment * (index + 0.5f), textY, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val inner = width - paddingLeft - paddingRight
                // Only a touch that stays within the slop counts; inner > 0 keeps the division
                // below away from a zero width.
                if (abs(event.x - downX) < touchSlop && abs(event.y - downY) < touchSlop && titles.isNotEmpty() && inner > 0) {
                    // With inner 300 and three titles, an x 250 px past the left padding gives 750
                    // / 300 = 2; the clamp maps taps on the padding to the end tabs.
                    val index = ((event.x - paddingLeft) * titles.size / inner).toInt().coerceIn(0, titles.size - 1)
                    performClick()
                    if (index == currentTab) {
                        listener?.onTabReselect(index)
                    } else {
                        // currentTab is updated before onTabSelect, so a listener that reads it
                        // sees the new tab.
                        currentTab = index
                        listener?.onTabSelect(index)
                    }
                }
            }
        }
        // Claiming every event from ACTION_DOWN on makes the matching ACTION_UP arrive.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private companion object {
        const val ACCENT = 0xFF1E88E5.toInt()
    }
}
