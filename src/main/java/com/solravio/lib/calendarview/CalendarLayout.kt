package com.solravio.lib.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The container of a [CalendarView] and the content shown below it: a vertical LinearLayout that
 * stacks its children top to bottom (the orientation is always vertical, whatever the XML says),
 * so hiding or showing this layout hides or shows the calendar together with its content.
 */
class CalendarLayout : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = VERTICAL
    }
}
