/*
 * Models one line of a page: an int, two floats and three child lists, each list holding its own
 * Parcelable type. Gson fills it from JSON by the serialized names. For Parcel transport the
 * scalars go first, then words, coord and wordUnits, and the Parcel constructor must read them
 * back in that same sequence.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoPageLine(
  @SerializedName("exception") val exception: Int = 0,
  @SerializedName("angle") val angle: Float = 0.0f,
  @SerializedName("conf") val conf: Float = 0.0f,
  @SerializedName("words") val words: List<GWordRecoPageLineWord> = ArrayList(),
  @SerializedName("coord") val coord: List<GWordRecoPageLineCoord> = ArrayList(),
  @SerializedName("word_units") val wordUnits: List<GWordRecoPageLineWordUnit> = ArrayList()
) : Parcelable {
  /**
   * Each createTypedArrayList call decodes with one element type's CREATOR, so swapping two list
   * reads would decode the bytes as the wrong type; a null result is replaced by an empty list.
   */
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readFloat(),
    parcel.readFloat(),
    parcel.createTypedArrayList(GWordRecoPageLineWord.CREATOR) ?: ArrayList(),
    parcel.createTypedArrayList(GWordRecoPageLineCoord.CREATOR) ?: ArrayList(),
    parcel.createTypedArrayList(GWordRecoPageLineWordUnit.CREATOR) ?: ArrayList()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(exception)
    parcel.writeFloat(angle)
    parcel.writeFloat(conf)
    parcel.writeTypedList(words)
    parcel.writeTypedList(coord)
    parcel.writeTypedList(wordUnits)
  }

  override fun describeContents(): Int {
    return 0
  }

  class LineCreator : Parcelable.Creator<GWordRecoPageLine> {
    override fun createFromParcel(parcel: Parcel): GWordRecoPageLine {
      return GWordRecoPageLine(parcel)
    }

    /**
     * newArray only sizes the array; every slot starts as null.
     */
    override fun newArray(size: Int): Array<GWordRecoPageLine?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR = LineCreator()
  }
}
