/*
 * Defines the Room entity for the gwords table, with one row per word tied to an event through
 * eventId, and makes it Parcelable. Two unique indices constrain the rows: the pair (eventId,
 * text) may occur only once, and so may voice. explanations and cachedValue are @Ignore and live
 * only in memory. explanations travels through the parcel as a typed list of key/value wrappers,
 * while cachedValue is never parceled, copied or compared. Parceling, equals, hashCode and copy
 * each list the fields one by one, so a new column has to be added to all four.
 */
package com.solravio.module.dictation.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Two rows with eventId 5 and text "cat" break the first index. SQLite treats NULLs as distinct in
 * unique indexes, so any number of rows may have a null voice, or a null text under the same
 * eventId.
 */
@Entity(tableName = GWord.TABLE_NAME, indices = [Index(value = ["eventId", "text"], unique = true), Index(value = ["voice"], unique = true)])
class GWord() : Parcelable {
    /**
     * A value of 0 lets Room assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var rowId: Long = 0

    var eventId: Long = 0
    /** The word's kind: 0 text, 1 recorded audio. */
    @ColumnInfo(name = "wordType")
    var wordType: Int = 0

    var text: String? = null
    var voice: String? = null

    @ColumnInfo(name = "flag")
    var flag: Int = 0

    @ColumnInfo(name = "pinyin")
    var pinyin: String? = null
    @ColumnInfo(name = "meaning")
    var meaning: String? = null

    /**
     * Several columns here have names that differ from their properties, such as synthesizeUrl,
     * fanYi and jinYi. Queries must use the column names.
     */
    @ColumnInfo(name = "synthesizeUrl")
    var example: String? = null
    @ColumnInfo(name = "fanYi")
    var exampleTranslation: String? = null

    @ColumnInfo(name = "jinYi")
    var note: String? = null
    @ColumnInfo(name = "ukPhonetic")
    var ukPhonetic: String? = null
    @ColumnInfo(name = "usPhonetic")
    var usPhonetic: String? = null
    var source: String? = null
    @ColumnInfo(name = "usPhoneticUrl")
    var usPhoneticUrl: String? = null
    @ColumnInfo(name = "speakUrl")
    var speakUrl: String? = null
    @ColumnInfo(name = "createTime")
    var createTime: Long = 0

    @ColumnInfo(name = "synthesizeFile")
    var synthesizeFile: String? = null
    @ColumnInfo(name = "ukPhoneticUrl")
    var ukPhoneticUrl: String? = null

    @Ignore @Transient
    var cachedValue: Any? = null

    /**
     * Not stored, so a row loaded by Room starts with an empty list.
     */
    @Ignore
    var explanations: List<ExplainWrapper> = listOf()

    class ExplainWrapper(
        @SerializedName(value = "key")
        var key: String = "",

        @SerializedName(value = "value")
        var value: String = ""
    ) : Parcelable {

        // A null string read from the parcel becomes an empty string, keeping both properties
        // non-null.
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes key, then value, which is the order the parcel constructor reads them back.
            parcel.writeString(key + "")
            parcel.writeString(value + "")
        }

        override fun describeContents(): Int {
            return 0
        }

        @Suppress("DEPRECATION")
        companion object CREATOR : Parcelable.Creator<ExplainWrapper> {
            override fun createFromParcel(parcel: Parcel): ExplainWrapper {
                return ExplainWrapper(parcel)
            }

            override fun newArray(size: Int): Array<ExplainWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added to one must be added at
     * the same place in the other.
     */
    constructor(parcel: Parcel) : this() {
        rowId = parcel.readLong()
        eventId = parcel.readLong()
        wordType = parcel.readInt()
        text = parcel.readString()
        voice = parcel.readString()
        flag = parcel.readInt()
        pinyin = parcel.readString()
        meaning = parcel.readString()
        example = parcel.readString()
        exampleTranslation = parcel.readString()
        note = parcel.readString()
        ukPhonetic = parcel.readString()
        usPhonetic = parcel.readString()
        source = parcel.readString()
        usPhoneticUrl = parcel.readString()
        speakUrl = parcel.readString()
        createTime = parcel.readLong()
        synthesizeFile = parcel.readString()
        ukPhoneticUrl = parcel.readString()
        // ExplainWrapper here names its companion CREATOR. A null list read back becomes an empty
        // list.
        explanations = parcel.createTypedArrayList(ExplainWrapper) ?: listOf()
    }

    /**
     * Covers every stored column but neither explanations nor cachedValue. Two words that differ
     * only in their explanations therefore compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GWord
        if (rowId != other.rowId) return false
        if (eventId != other.eventId) return false
        if (wordType != other.wordType) return false
        if (text != other.text) return false
        if (voice != other.voice) return false
        if (flag != other.flag) return false
        if (pinyin != other.pinyin) return false
        if (meaning != other.meaning) return false
        if (example != other.example) return false
        if (exampleTranslation != other.exampleTranslation) return false
        if (note != other.note) return false
        if (ukPhonetic != other.ukPhonetic) return false
        if (usPhonetic != other.usPhonetic) return false
        if (source != other.source) return false
        if (usPhoneticUrl != other.usPhoneticUrl) return false
        if (speakUrl != other.speakUrl) return false
        if (createTime != other.createTime) return false
        if (synthesizeFile != other.synthesizeFile) return false
        if (ukPhoneticUrl != other.ukPhoneticUrl) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal words hash alike.
     */
    override fun hashCode(): Int {
        var result = rowId.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + wordType
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (voice?.hashCode() ?: 0)
        result = 31 * result + flag
        result = 31 * result + (pinyin?.hashCode() ?: 0)
        result = 31 * result + (meaning?.hashCode() ?: 0)
        result = 31 * result + (example?.hashCode() ?: 0)
        result = 31 * result + (exampleTranslation?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (ukPhonetic?.hashCode() ?: 0)
        result = 31 * result + (usPhonetic?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (usPhoneticUrl?.hashCode() ?: 0)
        result = 31 * result + (speakUrl?.hashCode() ?: 0)
        result = 31 * result + createTime.hashCode()
        result = 31 * result + (synthesizeFile?.hashCode() ?: 0)
        result = 31 * result + (ukPhoneticUrl?.hashCode() ?: 0)
        return result
    }

    // Copies every field except cachedValue; the explanations list is shared
    fun copy(): GWord {
        // rowId and eventId are copied too, so the copy refers to the same row. Inserting it
        // unchanged would collide on the id and on the unique indices. Assigning a new list to the
        // copy's explanations leaves the original's list in place.
        val word = GWord()
        word.rowId = rowId
        word.eventId = eventId
        word.wordType = wordType
        word.text = text
        word.voice = voice
        word.flag = flag
        word.pinyin = pinyin
        word.meaning = meaning
        word.example = example
        word.exampleTranslation = exampleTranslation
        word.note = note
        word.ukPhonetic = ukPhonetic
        word.usPhonetic = usPhonetic
        word.source = source
        word.usPhoneticUrl = usPhoneticUrl
        word.speakUrl = speakUrl
        word.createTime = createTime
        word.synthesizeFile = synthesizeFile
        word.ukPhoneticUrl = ukPhoneticUrl
        word.explanations = explanations
        return word
    }

    /**
     * cachedValue is not written, so it is null after unparceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rowId)
        parcel.writeLong(eventId)
        parcel.writeInt(wordType)
        parcel.writeString(text)
        parcel.writeString(voice)
        parcel.writeInt(flag)
        parcel.writeString(pinyin)
        parcel.writeString(meaning)
        parcel.writeString(example)
        parcel.writeString(exampleTranslation)
        parcel.writeString(note)
        parcel.writeString(ukPhonetic)
        parcel.writeString(usPhonetic)
        parcel.writeString(source)
        parcel.writeString(usPhoneticUrl)
        parcel.writeString(speakUrl)
        parcel.writeLong(createTime)
        parcel.writeString(synthesizeFile)
        parcel.writeString(ukPhoneticUrl)
        // Each wrapper is written through its own writeToParcel. The list is read back last by the
        // constructor, so it must stay last on both sides.
        parcel.writeTypedList(explanations)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("DEPRECATION")
    companion object CREATOR : Parcelable.Creator<GWord> {
        const val TABLE_NAME = "gwords"

        override fun createFromParcel(parcel: Parcel): GWord {
            return GWord(parcel)
        }

        override fun newArray(size: Int): Array<GWord?> {
            return arrayOfNulls(size)
        }
    }
}
