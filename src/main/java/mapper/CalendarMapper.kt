/*
 * Turns a list's stored time, in milliseconds, into a calendar day and into display texts, all in
 * the device's default time zone. formatDate and formatWeekday both go through toCalendar.
 */
package mapper

import com.solravio.lib.base.BaseApp
import com.solravio.module.dictation.data.model.GCalendar
import com.solravio.module.dictation.data.model.GEvent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A word list's time as a calendar day and as the texts that the screens show.
 */
object CalendarMapper {
    fun toCalendar(event: GEvent): GCalendar {
        val calendar = Calendar.getInstance().apply { timeInMillis = event.time }
        return GCalendar().apply {
            year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so a March time gives 2, stored as 3.
            month = calendar.get(Calendar.MONTH) + 1
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        }
    }

    /**
     * A new formatter each call: four-digit year, month and day, then the 24-hour time.
     */
    fun toTimeText(event: GEvent): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(event.time))

    fun formatDate(event: GEvent): String = toCalendar(event).toDisplayString()

    fun formatWeekday(event: GEvent): String = BaseApp.get().getString(toCalendar(event).getWeekdayResId())
}
