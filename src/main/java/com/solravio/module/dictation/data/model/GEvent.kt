/*
 * Defines the Room entity stored in the gevents table and makes it Parcelable. Only four columns
 * persist: id, type, timeInMillis and name. The @Ignore fields live only in memory, and all of
 * them except payload travel through the parcel. Assigning time recomputes timeText through
 * CalendarMapper.toTimeText, so the two stay in step. An empty title is swapped on read for a
 * default string chosen by kind, and that default is what equals and writeToParcel see.
 */
package com.solravio.module.dictation.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import mapper.CalendarMapper
import res.R
import app.util.DeviceUtil

@Entity(tableName = GEvent.TABLE_NAME)
class GEvent() : Parcelable {
    /**
     * A value of 0 lets Room assign a fresh id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var eventId: Long = 0

    @ColumnInfo(name = "type")
    var kind: Int = 0

    @ColumnInfo(name = "timeInMillis")
    var time: Long = 0
        set(value) {
            // The field must be assigned before the mapper runs, because toTimeText receives the
            // whole event and reads the new time from it.
            field = value
            timeText = CalendarMapper.toTimeText(this) // 与time强关联
        }

    // An empty title falls back to a default text chosen by kind
    @ColumnInfo(name = "name")
    var title: String = ""
        get() {
            // Kind 0 gets event_title_default, and every other kind gets event_title_other. The
            // backing field stays empty, so the default is formatted anew on each read.
            if (field.isEmpty()) return if (kind == 0) DeviceUtil.getFormattedString(R.string.event_title_default) else DeviceUtil.getFormattedString(R.string.event_title_other)
            return field
        }

    @Ignore
    var timeText: String = ""
        /**
         * Outside code cannot assign this. Inside the class, only the time setter and the parcel
         * constructor write it.
         */
        private set

    @Ignore
    var totalCount: Int = 0

    @Ignore
    var correctCount: Int = 0

    @Ignore
    var incorrectCount: Int = 0

    @Ignore
    var payload: Any? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Kind is read before time, so
     * kind is already set when the time setter calls the mapper.
     */
    constructor(parcel: Parcel) : this() {
        eventId = parcel.readLong()
        kind = parcel.readInt()
        time = parcel.readLong()
        title = parcel.readString() ?: ""
        // Overwrites the timeText that the time setter just computed with the value the sender
        // had.
        timeText = parcel.readString() ?: ""
        totalCount = parcel.readInt()
        correctCount = parcel.readInt()
        incorrectCount = parcel.readInt()
    }

    /**
     * The title comparison goes through its getter, so an empty title equals the default text for
     * the same kind; payload is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GEvent
        if (eventId != other.eventId) return false
        if (kind != other.kind) return false
        if (time != other.time) return false
        if (title != other.title) return false
        if (timeText != other.timeText) return false
        if (totalCount != other.totalCount) return false
        if (correctCount != other.correctCount) return false
        if (incorrectCount != other.incorrectCount) return false
        return true
    }

    /**
     * Leaves out title and payload. Equal events still hash alike, because every field used here
     * is also compared in equals.
     */
    override fun hashCode(): Int {
        var result = eventId.hashCode()
        result = 31 * result + kind
        result = 31 * result + time.hashCode()
        result = 31 * result + timeText.hashCode()
        result = 31 * result + totalCount
        result = 31 * result + correctCount
        result = 31 * result + incorrectCount
        return result
    }

    /**
     * payload is not written, so an event read back from a parcel always has a null payload.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
        parcel.writeInt(kind)
        parcel.writeLong(time)
        parcel.writeString(title)
        parcel.writeString(timeText)
        parcel.writeInt(totalCount)
        parcel.writeInt(correctCount)
        parcel.writeInt(incorrectCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GEvent> {
        const val TABLE_NAME = "gevents"

        override fun createFromParcel(parcel: Parcel): GEvent {
            return GEvent(parcel)
        }

        override fun newArray(size: Int): Array<GEvent?> {
            return arrayOfNulls(size)
        }
    }
}
