/*
 * Holds a calendar date as a year, a one-based month and a day of month. It formats the date for
 * display, turns it into a timestamp or a weekday label, and can be passed through a Parcel.
 * createToday fills the fields from the current Calendar and adds one to Calendar.MONTH. toMillis
 * and getWeekdayResId subtract that one again before they set a Calendar, so the stored month
 * stays one-based everywhere. Equality and hashing look only at the three date fields, and the
 * parcel constructor reads them in the order writeToParcel writes them.
 */
package com.solravio.module.dictation.data.model

import android.os.Parcel
import android.os.Parcelable
import com.solravio.lib.base.BaseApp
import res.R
import java.util.Calendar

class GCalendar() : Parcelable {
    var year: Int = 0
    var month: Int = 0
    var dayOfMonth: Int = 0

    constructor(parcel: Parcel) : this() {
        year = parcel.readInt()
        month = parcel.readInt()
        dayOfMonth = parcel.readInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GCalendar
        if (year != other.year) return false
        if (month != other.month) return false
        if (dayOfMonth != other.dayOfMonth) return false
        return true

    }

    override fun hashCode(): Int {
        var result = year
        result = 31 * result + month
        result = 31 * result + dayOfMonth
        return result
    }

    fun toDisplayString(): String {
        // The format arguments go in the order year, month, day of month, and the month is passed
        // as stored, one-based.
        return BaseApp.get().resources.getString(R.string.date_format, this.year, this.month, this.dayOfMonth)
    }

    fun toMillis (): Long {
        // Calendar.getInstance() keeps the current time of day, so the result carries the hour,
        // minute and second of the call, not midnight. A default Calendar is lenient, so year
        // 2023, month 2, day 30 rolls over to 2 March.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        // Calendar.MONTH is zero-based, so a stored month of 3 (March) is set as 2.
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        return calendar.timeInMillis
    }

    fun getWeekdayResId (): Int {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // DAY_OF_WEEK always yields one of the seven constants; the else branch is there only
        // because a when expression over an Int must be exhaustive.
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> R.string.weekday_sunday
            Calendar.MONDAY -> R.string.weekday_monday
            Calendar.TUESDAY -> R.string.weekday_tuesday
            Calendar.WEDNESDAY -> R.string.weekday_wednesday
            Calendar.THURSDAY -> R.string.weekday_thursday
            Calendar.FRIDAY -> R.string.weekday_friday
            Calendar.SATURDAY -> R.string.weekday_saturday
            else -> R.string.weekday_sunday
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(year)
        parcel.writeInt(month)
        parcel.writeInt(dayOfMonth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GCalendar> {
        override fun createFromParcel(parcel: Parcel): GCalendar {
            return GCalendar(parcel)
        }

        override fun newArray(size: Int): Array<GCalendar?> {
            return arrayOfNulls(size)
        }

        /**
         * Builds the date from the device's current default-zone Calendar. The result is a fresh
         * instance on every call.
         */
        fun createToday () : GCalendar {
            val today = Calendar.getInstance()
            return GCalendar().also {
                it.year = today.get(Calendar.YEAR)
                it.month = today.get(Calendar.MONTH) + 1 // January is 0
                it.dayOfMonth = today.get(Calendar.DAY_OF_MONTH)
            }
        }
    }
}
