/*
 * Tracks a daily allowance of recognitions, stored in AppSettings as one dash-separated string.
 * When the object is first used, the stored state is parsed and replaced by a fresh DEFAULT_LIMIT
 * allowance if it is absent or from another day. hasRemaining reads the count and consume lowers
 * it and saves it. The day is compared only during initialization, so a process that stays alive
 * past midnight keeps the earlier day's count.
 */
package app.dictation

import settings.AppSettings
import java.util.Calendar

object RecognizeCounter {

    const val DEFAULT_LIMIT = 2

    class DateSnapshot {

        var year: Int = 0

        var month: Int = 0

        var day: Int = 0

        companion object {
            fun today(): DateSnapshot = DateSnapshot().apply {
                val calendar = Calendar.getInstance()
                year = calendar[Calendar.YEAR]
                // Calendar.MONTH is zero-based, so January is stored as 0.
                month = calendar[Calendar.MONTH]
                day = calendar[Calendar.DAY_OF_MONTH]
            }
        }

        /**
         * Value equality on the three fields lets init tell whether the stored date is today.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as DateSnapshot

            if (year != other.year) return false
            if (month != other.month) return false
            if (day != other.day) return false

            return true
        }

        /**
         * Matches equals, computing 31 * (31 * year + month) + day.
         */
        override fun hashCode(): Int {
            var result = year
            result = 31 * result + month
            result = 31 * result + day
            return result
        }


    }

    class CounterState {

        var count: Int = 0

        var date: DateSnapshot = DateSnapshot()

        companion object {
            // stored as "count-year-month-day"
            fun parse(data: String): CounterState? = if (data.isNotEmpty()) {
                // For example, "3-7-1-9" gives count 3, year 7, month 1 and day 9. Any part that
                // is not a number makes toInt throw.
                val list = data.split("-")
                if (list.size == 4) {
                    CounterState().apply {
                        count = list[0].toInt()
                        date.year = list[1].toInt()
                        date.month = list[2].toInt()
                        date.day = list[3].toInt()
                    }
                } else {
                    null
                }
            } else {
                null
            }

            fun createDefault(): CounterState = CounterState().apply {
                count = DEFAULT_LIMIT
                date = DateSnapshot.today()
            }

        }

        fun save() {
            AppSettings.setRecognizeCounter("$count-${date.year}-${date.month}-${date.day}")
        }


    }

    var current: CounterState? = CounterState.parse(AppSettings.getRecognizeCounter())

    // a missing or outdated counter is reset to today's default
    init {
        if (current != null) {
            // A default state is built here only to get today's date for the comparison.
            if (current!!.date != CounterState.createDefault().date) {
                current = CounterState.createDefault()
                current?.save()
            }
        } else {
            current = CounterState.createDefault()
            current?.save()
        }
    }

    /**
     * A null state counts as zero remaining.
     */
    fun hasRemaining(): Boolean  = (current?.count?: 0) > 0

    /**
     * Decrements without checking the remaining count and persists right away, so each call
     * changes the stored value.
     */
    fun consume(){
        current?.let {
            it.count -= 1
            it.save()
        }
    }

}
