/*
 * Holds one recognition result as a tree of four Parcelable classes: the result owns a list of
 * words, and each word owns its corner points and its characters. Gson fills the tree from JSON
 * through the no-argument constructors and the SerializedName keys, so a missing key keeps its
 * default. A Parcel carries the tree through the Parcel constructors and writeToParcel, and each
 * nested list goes through its class's CREATOR. Fields marked Transient are skipped by Gson but
 * are still parcelled.
 */
package com.solravio.lib.api.aliyun.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A text recognition result in the recognition service's JSON (the same keys as AliWordOcrData):
 * the words with their boxes, and each word's characters with theirs. Every field crosses a parcel.
 */
class AliRecoData() : Parcelable {
    @SerializedName("orgWidth")
    var orgWidth: Int = 0
    @SerializedName("orgHeight")
    var orgHeight: Int = 0
    @SerializedName("width")
    var width: Int = 0
    @SerializedName("height")
    var height: Int = 0
    @SerializedName("angle")
    var angle: Int = 0
    @SerializedName("content")
    var content: String = ""
    /**
     * Gson maps the JSON key prism_wordsInfo onto words, so renaming the property does not change
     * the key.
     */
    @SerializedName("prism_wordsInfo")
    var words: List<AliRecoDataWord> = emptyList()

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * go into the other at the same place, or every later value is read from the wrong bytes. A
     * null string or list becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        orgWidth = parcel.readInt()
        orgHeight = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
        angle = parcel.readInt()
        content = parcel.readString() ?: ""
        words = parcel.createTypedArrayList(AliRecoDataWord.CREATOR) ?: emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orgWidth)
        parcel.writeInt(orgHeight)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(angle)
        parcel.writeString(content)
        parcel.writeTypedList(words)
    }

    /**
     * Returns 0 because nothing here holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that the companion becomes the static CREATOR field Parcel looks up to
     * rebuild this class; the nested classes follow the same pattern.
     */
    companion object CREATOR : Parcelable.Creator<AliRecoData> {
        override fun createFromParcel(parcel: Parcel) = AliRecoData(parcel)
        override fun newArray(size: Int): Array<AliRecoData?> = arrayOfNulls(size)
    }

    /** A recognized word: its box (x, y, width, height, angle), its four corners and its characters. */
    class AliRecoDataWord() : Parcelable {
        @SerializedName("word")
        var text: String = ""
        @SerializedName("x")
        var x: Int = 0
        @SerializedName("y")
        var y: Int = 0
        @SerializedName("width")
        var width: Int = 0
        @SerializedName("height")
        var height: Int = 0
        @SerializedName("angle")
        var angle: Int = 0
        /**
         * The JSON keys pos and charInfo fill positions and chars; an absent key leaves the list
         * empty.
         */
        @SerializedName("pos")
        var positions: List<AliRecoDataWordPos> = emptyList()
        @SerializedName("charInfo")
        var chars: List<AliRecoDataWordChar> = emptyList()

        /** Where the word lies, as laid out on the photo. */
        @Transient
        var rect: RectF = RectF()

        /**
         * Mirrors writeToParcel field for field: text, the five box ints, the two lists, then
         * rect.
         */
        constructor(parcel: Parcel) : this() {
            text = parcel.readString() ?: ""
            x = parcel.readInt()
            y = parcel.readInt()
            width = parcel.readInt()
            height = parcel.readInt()
            angle = parcel.readInt()
            positions = parcel.createTypedArrayList(AliRecoDataWordPos.CREATOR) ?: emptyList()
            chars = parcel.createTypedArrayList(AliRecoDataWordChar.CREATOR) ?: emptyList()
            // rect is read last because writeToParcel writes it last; RectF's class loader is
            // passed so that readParcelable can find its CREATOR.
            rect = parcel.readParcelable(RectF::class.java.classLoader) ?: RectF()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            parcel.writeInt(x)
            parcel.writeInt(y)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeInt(angle)
            parcel.writeTypedList(positions)
            parcel.writeTypedList(chars)
            parcel.writeParcelable(rect, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<AliRecoDataWord> {
            override fun createFromParcel(parcel: Parcel) = AliRecoDataWord(parcel)
            override fun newArray(size: Int): Array<AliRecoDataWord?> = arrayOfNulls(size)
        }
    }

    /** One corner of a word's box. */
    class AliRecoDataWordPos() : Parcelable {
        @SerializedName("x")
        var x: Int = 0
        @SerializedName("y")
        var y: Int = 0

        /**
         * Reads x and then y, matching writeToParcel.
         */
        constructor(parcel: Parcel) : this() {
            x = parcel.readInt()
            y = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(x)
            parcel.writeInt(y)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<AliRecoDataWordPos> {
            override fun createFromParcel(parcel: Parcel) = AliRecoDataWordPos(parcel)
            override fun newArray(size: Int): Array<AliRecoDataWordPos?> = arrayOfNulls(size)
        }
    }

    /** A recognized character: its text and box (x, y, w, h); rect and fontSize are set when drawn. */
    class AliRecoDataWordChar() : Parcelable {
        /**
         * A character's text uses the same key, word, as a word's own text, but it sits under
         * charInfo.
         */
        @SerializedName("word")
        var text: String = ""
        @SerializedName("x")
        var x: Int = 0
        @SerializedName("y")
        var y: Int = 0
        /**
         * Characters use w and h for their size, where words use width and height.
         */
        @SerializedName("w")
        var w: Int = 0
        @SerializedName("h")
        var h: Int = 0

        /**
         * These layout values (rect, fontSize) are skipped by Gson but written to the parcel, so
         * they survive parcelling.
         */
        @Transient
        var rect: RectF = RectF()
        @Transient
        var fontSize: Float = 0f

        /**
         * Reads rect and then fontSize after the four box ints, the order writeToParcel uses.
         */
        constructor(parcel: Parcel) : this() {
            text = parcel.readString() ?: ""
            x = parcel.readInt()
            y = parcel.readInt()
            w = parcel.readInt()
            h = parcel.readInt()
            rect = parcel.readParcelable(RectF::class.java.classLoader) ?: RectF()
            fontSize = parcel.readFloat()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            parcel.writeInt(x)
            parcel.writeInt(y)
            parcel.writeInt(w)
            parcel.writeInt(h)
            parcel.writeParcelable(rect, flags)
            parcel.writeFloat(fontSize)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<AliRecoDataWordChar> {
            override fun createFromParcel(parcel: Parcel) = AliRecoDataWordChar(parcel)
            override fun newArray(size: Int): Array<AliRecoDataWordChar?> = arrayOfNulls(size)
        }
    }
}
