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
 * At most one row per eventId and text pair, and each voice is unique across the whole table; rows
 * with null text or voice do not collide, as SQLite treats nulls as distinct.
 */
@Entity(tableName = GWord.TABLE_NAME, indices = [Index(value = ["eventId", "text"], unique = true), Index(value = ["voice"], unique = true)])
class GWord() : Parcelable {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var rowId: Long = 0

    var eventId: Long = 0
    @ColumnInfo(name = "wordType")
    var position: Int = 0

    var text: String? = null
    var voice: String? = null

    @ColumnInfo(name = "flag")
    var frequency: Int = 0

    @ColumnInfo(name = "pinyin")
    var meaning: String? = null
    @ColumnInfo(name = "meaning")
    var pronunciation: String? = null

    @ColumnInfo(name = "synthesizeUrl")
    var example: String? = null
    @ColumnInfo(name = "fanYi")
    var exampleTranslation: String? = null

    @ColumnInfo(name = "jinYi")
    var note: String? = null
    @ColumnInfo(name = "ukPhonetic")
    var tag: String? = null
    @ColumnInfo(name = "usPhonetic")
    var category: String? = null
    var source: String? = null
    @ColumnInfo(name = "usPhoneticUrl")
    var image: String? = null
    @ColumnInfo(name = "speakUrl")
    var audio: String? = null
    @ColumnInfo(name = "createTime")
    var updatedAt: Long = 0

    @ColumnInfo(name = "synthesizeFile")
    var usage: String? = null
    @ColumnInfo(name = "ukPhoneticUrl")
    var sentence: String? = null

    /** The word's kind under its column's name: 0 text, 1 recorded audio. */
    val wordType: Int get() = position
    val ukPhoneticUrl: String? get() = sentence
    val usPhoneticUrl: String? get() = image

    @Ignore @Transient
    var cachedValue: Any? = null

    /**
     * Not a table column, but written to parcels; equals and hashCode ignore it, so words
     * differing only here compare equal.
     */
    @Ignore
    var explanations: List<ExplainWrapper> = listOf()

    class ExplainWrapper(
        @SerializedName(value = "key")
        var key: String = "",

        @SerializedName(value = "value")
        var value: String = ""
    ) : Parcelable {

        // Reads key then value, the order writeToParcel writes them; a null string becomes empty.
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun writeToParcel(parcel: Parcel, flags: Int) {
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
     * Must read fields in exactly the order writeToParcel writes them, with explanations last; any
     * mismatch shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        rowId = parcel.readLong()
        eventId = parcel.readLong()
        position = parcel.readInt()
        text = parcel.readString()
        voice = parcel.readString()
        frequency = parcel.readInt()
        meaning = parcel.readString()
        pronunciation = parcel.readString()
        example = parcel.readString()
        exampleTranslation = parcel.readString()
        note = parcel.readString()
        tag = parcel.readString()
        category = parcel.readString()
        source = parcel.readString()
        image = parcel.readString()
        audio = parcel.readString()
        updatedAt = parcel.readLong()
        usage = parcel.readString()
        sentence = parcel.readString()
        // A null list in the parcel becomes an empty list.
        explanations = parcel.createTypedArrayList(ExplainWrapper) ?: listOf()
    }

    /**
     * Compares rowId and every stored column.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GWord
        if (rowId != other.rowId) return false
        if (eventId != other.eventId) return false
        if (position != other.position) return false
        if (text != other.text) return false
        if (voice != other.voice) return false
        if (frequency != other.frequency) return false
        if (meaning != other.meaning) return false
        if (pronunciation != other.pronunciation) return false
        if (example != other.example) return false
        if (exampleTranslation != other.exampleTranslation) return false
        if (note != other.note) return false
        if (tag != other.tag) return false
        if (category != other.category) return false
        if (source != other.source) return false
        if (image != other.image) return false
        if (audio != other.audio) return false
        if (updatedAt != other.updatedAt) return false
        if (usage != other.usage) return false
        if (sentence != other.sentence) return false
        return true
    }

    override fun hashCode(): Int {
        var result = rowId.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + position
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (voice?.hashCode() ?: 0)
        result = 31 * result + frequency
        result = 31 * result + (meaning?.hashCode() ?: 0)
        result = 31 * result + (pronunciation?.hashCode() ?: 0)
        result = 31 * result + (example?.hashCode() ?: 0)
        result = 31 * result + (exampleTranslation?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (audio?.hashCode() ?: 0)
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + (usage?.hashCode() ?: 0)
        result = 31 * result + (sentence?.hashCode() ?: 0)
        return result
    }

    // Copies every field except cachedValue; the explanations list is shared
    fun copy(): GWord {
        val word = GWord()
        // rowId is kept, so saving the copy addresses the original row; Room generates a key only
        // when rowId is 0.
        word.rowId = rowId
        word.eventId = eventId
        word.position = position
        word.text = text
        word.voice = voice
        word.frequency = frequency
        word.meaning = meaning
        word.pronunciation = pronunciation
        word.example = example
        word.exampleTranslation = exampleTranslation
        word.note = note
        word.tag = tag
        word.category = category
        word.source = source
        word.image = image
        word.audio = audio
        word.updatedAt = updatedAt
        word.usage = usage
        word.sentence = sentence
        word.explanations = explanations
        return word
    }

    /**
     * Order must stay in step with the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rowId)
        parcel.writeLong(eventId)
        parcel.writeInt(position)
        parcel.writeString(text)
        parcel.writeString(voice)
        parcel.writeInt(frequency)
        parcel.writeString(meaning)
        parcel.writeString(pronunciation)
        parcel.writeString(example)
        parcel.writeString(exampleTranslation)
        parcel.writeString(note)
        parcel.writeString(tag)
        parcel.writeString(category)
        parcel.writeString(source)
        parcel.writeString(image)
        parcel.writeString(audio)
        parcel.writeLong(updatedAt)
        parcel.writeString(usage)
        parcel.writeString(sentence)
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
