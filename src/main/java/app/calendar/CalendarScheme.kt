package app.calendar

import java.util.Locale

/**
 * One day of the calendar view (month 1-based) and the mark it may carry: [schemeColor] colours
 * the day's dot, [scheme] and [schemeData] are the caller's own text and data. [toString] gives the
 * day's key, "yyyyMMdd" (20240105 for 5 January 2024), under which the calendar looks up schemes.
 */
class CalendarScheme {
    var year: Int = 0

    var month: Int = 0

    var day: Int = 0

    /** The colour of the day's mark; 0 means the calendar's own accent colour. */
    var schemeColor: Int = 0

    var scheme: String? = null

    var schemeData: Any? = null

    override fun toString(): String = keyOf(year, month, day)

    companion object {
        /** The "yyyyMMdd" key of a day, the same as [toString] of a scheme on that day. */
        fun keyOf(year: Int, month: Int, day: Int): String = "%04d%02d%02d".format(Locale.ROOT, year, month, day)
    }
}
