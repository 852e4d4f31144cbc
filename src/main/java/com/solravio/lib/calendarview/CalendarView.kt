/*
 * Draws a month calendar and turns touches into month paging and day selection. onDraw picks
 * drawMonth or drawYear from yearMode, and both read the shared state shownYear, shownMonth,
 * selected and schemes. onTouchEvent sorts each gesture into a swipe, handled by page, or a tap. A
 * tap is handled by tap, which pages through the header arrows, opens a month from the year grid,
 * or selects a day through select. Each state change ends in invalidate so the next draw shows it,
 * and listeners are called only after the state they report is set.
 */
package com.solravio.lib.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.calendar.CalendarScheme
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * A month calendar drawn on a canvas: a title row with arrows to the previous and next month, a
 * row of weekday names (Sunday first) and a six-week grid. The selected day has a filled circle,
 * today has red digits, and each day that has a scheme (see [setSchemeDate]) gets a dot in the
 * scheme's colour. Tapping a day selects it and reports it with isClick = true; a horizontal swipe
 * or an arrow pages months (1900 to 2099). [showYearSelectLayout] swaps the grid for the twelve
 * months of a year, where a tap opens that month and closes the year view again.
 */
class CalendarView : View {

    interface OnCalendarSelectListener {
        fun onCalendarSelect(calendar: CalendarScheme, isClick: Boolean)

        /** A day before 1900 or after 2099 was tapped; it is not selected. */
        fun onCalendarOutOfRange(calendar: CalendarScheme)
    }

    fun interface OnYearViewChangeListener {
        /** [isClose] is true when the year view has closed and the month grid shows again. */
        fun onYearViewChange(isClose: Boolean)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every size below is in dp times this density; on a density of 2, headerHeight is 88 px.
     */
    private val dp = resources.displayMetrics.density
    private val headerHeight = 44 * dp
    private val weekHeight = 28 * dp
    private val rowHeight = 44 * dp
    /**
     * A gesture whose movement stays under this distance counts as a tap rather than a swipe.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()
    /**
     * shortWeekdays is indexed by the Calendar constants SUNDAY to SATURDAY (1 to 7), which is why
     * drawMonth reads it at Calendar.SUNDAY + i and never at index 0.
     */
    private val weekdays = DateFormatSymbols.getInstance().shortWeekdays
    /**
     * Read at indexes 0 to 11 by the twelve year-grid cells; any further entry of the array is
     * never read.
     */
    private val months = DateFormatSymbols.getInstance().shortMonths
    /**
     * The best pattern puts year and full month name in the locale's own order; onDraw formats it
     * with day 1 of shownMonth.
     */
    private val monthTitle = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "yMMMM"), Locale.getDefault())
    private val yearTitle = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "y"), Locale.getDefault())

    /**
     * Months here are 1-based, unlike java.util.Calendar, so each Calendar.set subtracts 1 and
     * each get adds 1 back.
     */
    private var selected = today()
    private var shownYear = selected.year
    private var shownMonth = selected.month
    private var yearMode = false
    /**
     * Lookups go through CalendarScheme.keyOf, in drawMonth and in schemeOf.
     */
    private var schemes: Map<String, CalendarScheme> = emptyMap()
    private var downX = 0f
    private var downY = 0f
    private var selectListener: OnCalendarSelectListener? = null
    private var yearViewListener: OnYearViewChangeListener? = null

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener?) {
        selectListener = listener
    }

    fun setOnYearViewChangeListener(listener: OnYearViewChangeListener?) {
        yearViewListener = listener
    }

    /** Replaces all marks. Each scheme marks its own day; the map's keys are not consulted. */
    fun setSchemeDate(map: Map<String, CalendarScheme>?) {
        // A null map clears all marks; when two schemes give the same toString(), associateBy
        // keeps the later one.
        schemes = map?.values?.associateBy { it.toString() } ?: emptyMap()
        invalidate()
    }

    /** Shows today's month, closing the year view, and selects today (isClick = false). */
    fun scrollToCurrent() {
        closeYearSelectLayout()
        val today = today()
        select(today.year, today.month, today.day, false)
    }

    fun showYearSelectLayout(year: Int) {
        // Years outside the range are clamped, so 2150 shows 2099.
        shownYear = year.coerceIn(MIN_YEAR, MAX_YEAR)
        // Read before yearMode is set, so the listener hears false only when the year view
        // actually opens, not when an open one is pointed at another year.
        val opened = !yearMode
        yearMode = true
        invalidate()
        if (opened) yearViewListener?.onYearViewChange(false)
    }

    fun closeYearSelectLayout() {
        // Returning early keeps the listener from hearing true for a year view that was already
        // closed.
        if (!yearMode) return
        yearMode = false
        invalidate()
        yearViewListener?.onYearViewChange(true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted width is seven square cells; on density 2 that is 616 px plus padding and the
        // height 88 + 56 + 528 = 672 px, and resolveSize lets an exact or at-most spec from the
        // parent override both.
        val w = (7 * rowHeight).toInt() + paddingLeft + paddingRight
        val h = (headerHeight + weekHeight + 6 * rowHeight).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // clear() drops every time field, so the calendar holds midnight of day 1 of the shown
        // month.
        val cal = Calendar.getInstance().apply { clear(); set(shownYear, shownMonth - 1, 1) }
        // The year view formats the same date with only the year in its title.
        val title = (if (yearMode) yearTitle else monthTitle).format(cal.time)
        val headerY = paddingTop + headerHeight / 2
        paint.color = TEXT
        paint.textSize = 17 * dp
        drawCentered(canvas, title, width / 2f, headerY)
        paint.textSize = 26 * dp
        // The arrows sit an eighth of the content width in from each edge, inside the outer
        // quarters that tap treats as arrow zones.
        drawCentered(canvas, "‹", paddingLeft + contentWidth() / 8, headerY)
        drawCentered(canvas, "›", width - paddingRight - contentWidth() / 8, headerY)
        // drawMonth moves cal while walking the grid, so the title is formatted before it is
        // passed on.
        if (yearMode) drawYear(canvas) else drawMonth(canvas, cal)
    }

    private fun drawMonth(canvas: Canvas, cal: Calendar) {
        val cellW = contentWidth() / 7
        paint.textSize = 12 * dp
        paint.color = MUTED_DARK
        for (i in 0 until 7) {
            drawCentered(canvas, weekdays[Calendar.SUNDAY + i], paddingLeft + cellW * (i + 0.5f), paddingTop + headerHeight + weekHeight / 2)
        }
        val top = gridTop()
        val rowH = rowHeight(6)
        val radius = min(cellW, rowH) * 0.4f
        val today = today()
        // Steps back to the Sunday on or before day 1: a month starting on Wednesday (DAY_OF_WEEK
        // 4) goes back 3 days, so the first row holds the last three days of the month before.
        cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))
        paint.textSize = 15 * dp
        // 42 cells are six weeks, which covers every case, such as a 31-day month starting on
        // Saturday, which spans six rows.
        for (index in 0 until 42) {
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH) + 1
            val day = cal.get(Calendar.DAY_OF_MONTH)
            val cx = paddingLeft + cellW * (index % 7 + 0.5f)
            val cy = top + rowH * (index / 7 + 0.5f)
            val isSelected = year == selected.year && month == selected.month && day == selected.day
            if (isSelected) {
                paint.color = ACCENT
                canvas.drawCircle(cx, cy, radius, paint)
            }
            // The order sets priority: selection beats the grey of a neighbouring month, which
            // beats today's red, so today in a neighbouring month shows grey.
            paint.color = when {
                isSelected -> Color.WHITE
                month != shownMonth -> MUTED
                year == today.year && month == today.month && day == today.day -> TODAY
                else -> TEXT
            }
            drawCentered(canvas, day.toString(), cx, cy)
            // The dot sits below the digits at 0.65 of the circle's radius; a schemeColor of 0
            // falls back to ACCENT.
            schemes[CalendarScheme.keyOf(year, month, day)]?.let { scheme ->
                paint.color = if (isSelected) Color.WHITE else scheme.schemeColor.takeIf { it != 0 } ?: ACCENT
                canvas.drawCircle(cx, cy + radius * 0.65f, 2.5f * dp, paint)
            }
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private fun drawYear(canvas: Canvas) {
        val cellW = contentWidth() / 3
        val rowH = rowHeight(4)
        // Packs year and month into one number, so March 2024 becomes 202403; the set has one
        // entry per month with at least one scheme.
        val marked = schemes.values.mapTo(HashSet()) { it.year * 100 + it.month }
        paint.textSize = 15 * dp
        for (index in 0 until 12) {
            val cx = paddingLeft + cellW * (index % 3 + 0.5f)
            val cy = gridTop() + rowH * (index / 3 + 0.5f)
            val isSelected = shownYear == selected.year && index + 1 == selected.month
            if (isSelected) {
                paint.color = ACCENT
                rect.set(cx - cellW * 0.35f, cy - rowH * 0.3f, cx + cellW * 0.35f, cy + rowH * 0.3f)
                canvas.drawRoundRect(rect, 8 * dp, 8 * dp, paint)
            }
            paint.color = if (isSelected) Color.WHITE else TEXT
            drawCentered(canvas, months[index], cx, cy)
            // Uses the same packing as marked, so cell index 2 of 2024 tests 202403.
            if (shownYear * 100 + index + 1 in marked) {
                paint.color = if (isSelected) Color.WHITE else ACCENT
                canvas.drawCircle(cx, cy + 12 * dp, 2.5f * dp, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // A swipe needs more than 48 dp horizontally and more horizontal than vertical
                // travel; a left swipe (dx < 0) shows the next month. Moves between the slop and
                // 48 dp, or mostly vertical ones, do nothing.
                if (abs(dx) > 48 * dp && abs(dx) > abs(dy)) {
                    page(if (dx < 0) 1 else -1)
                } else if (abs(dx) < touchSlop && abs(dy) < touchSlop) {
                    tap(event.x, event.y)
                    performClick()
                }
            }
        }
        // Claiming every event from ACTION_DOWN on makes the matching ACTION_UP arrive here.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun tap(x: Float, y: Float) {
        // In the header, the left quarter of the width pages back and the right quarter forward;
        // the middle half does nothing.
        if (y < paddingTop + headerHeight) {
            if (x < width / 4f) page(-1) else if (x > width * 3 / 4f) page(1)
            return
        }
        val cols = if (yearMode) 3 else 7
        val rows = if (yearMode) 4 else 6
        // toInt truncates toward zero, so a y just above gridTop would give row 0; the explicit y
        // check below rules that case out.
        val col = ((x - paddingLeft) / (contentWidth() / cols)).toInt()
        val row = ((y - gridTop()) / rowHeight(rows)).toInt()
        if (y < gridTop() || col !in 0 until cols || row !in 0 until rows) return
        if (yearMode) {
            // Cells run left to right, three per row, so row 1, column 2 opens month 6 of
            // shownYear.
            shownMonth = row * 3 + col + 1
            closeYearSelectLayout()
            return
        }
        val cal = Calendar.getInstance().apply { clear(); set(shownYear, shownMonth - 1, 1) }
        // Uses the same Sunday-first start as drawMonth plus the cell index, so cell 0 of a month
        // that begins on Wednesday is three days before the 1st and can lie in the previous month
        // or year.
        cal.add(Calendar.DAY_OF_MONTH, row * 7 + col - (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // Only the year is checked, because the grid of January 1900 begins with days of December
        // 1899.
        if (year !in MIN_YEAR..MAX_YEAR) {
            selectListener?.onCalendarOutOfRange(schemeOf(year, month, day))
        } else {
            select(year, month, day, true)
        }
    }

    private fun select(year: Int, month: Int, day: Int, isClick: Boolean) {
        // When the day has a scheme, that scheme object itself becomes the selection and reaches
        // the listener.
        selected = schemeOf(year, month, day)
        // The shown month follows the selection, so tapping a grey day of a neighbouring month
        // pages to that month.
        shownYear = year
        shownMonth = month
        invalidate()
        selectListener?.onCalendarSelect(selected, isClick)
    }

    private fun page(delta: Int) {
        if (yearMode) {
            shownYear = (shownYear + delta).coerceIn(MIN_YEAR, MAX_YEAR)
        } else {
            // Counts months as one index so that carrying into the next year comes free: December
            // 2023 is 2023*12+11, plus 1 gives 2024*12+0, January 2024. The clamp keeps January
            // 1900 to December 2099.
            val index = (shownYear * 12 + shownMonth - 1 + delta).coerceIn(MIN_YEAR * 12, MAX_YEAR * 12 + 11)
            shownYear = index / 12
            shownMonth = index % 12 + 1
        }
        invalidate()
    }

    /** The scheme set for the day, or a plain day without a mark. */
    private fun schemeOf(year: Int, month: Int, day: Int): CalendarScheme =
        schemes[CalendarScheme.keyOf(year, month, day)] ?: CalendarScheme().also {
            it.year = year
            it.month = month
            it.day = day
        }

    /**
     * Returns a new object on each call; callers compare it by year, month and day.
     */
    private fun today(): CalendarScheme {
        val now = Calendar.getInstance()
        return CalendarScheme().also {
            it.year = now.get(Calendar.YEAR)
            it.month = now.get(Calendar.MONTH) + 1
            it.day = now.get(Calendar.DAY_OF_MONTH)
        }
    }

    private fun contentWidth() = (width - paddingLeft - paddingRight).toFloat()

    /**
     * The year grid starts right under the header because it has no weekday row.
     */
    private fun gridTop() = paddingTop + headerHeight + if (yearMode) 0f else weekHeight

    /**
     * Rows share whatever height the view really has, and draw and tap both use this formula, so
     * tapped cells match drawn cells.
     */
    private fun rowHeight(rows: Int) = (height - paddingBottom - gridTop()) / rows

    private fun drawCentered(canvas: Canvas, text: String, cx: Float, cy: Float) {
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs on cy; with ascent -14 and descent 4 the baseline goes to cy + 5.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
    }

    companion object {
        private const val MIN_YEAR = 1900
        private const val MAX_YEAR = 2099
        /**
         * These ARGB literals are above Int.MAX_VALUE and so are typed Long; toInt keeps the same
         * 32 bits as a colour Int.
         */
        private const val TEXT = 0xFF212121.toInt()
        private const val MUTED = 0xFFBDBDBD.toInt()
        private const val MUTED_DARK = 0xFF757575.toInt()
        private const val ACCENT = 0xFF1E88E5.toInt()
        private const val TODAY = 0xFFE53935.toInt()
    }
}
