/*
 * Represents one word with its text, a float conf value and a list of coordinates. It is built
 * either by Gson from JSON or from a Parcel that writeToParcel produced.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoPageLineWord(
  @SerializedName("content") val content: String = "",
  @SerializedName("conf") val conf: Float = 0.0f,
  @SerializedName("coord") val coord: List<GWordRecoPageLineCoord> = ArrayList()
) : Parcelable {
  /**
   * readString can return null, for example when null was written, so the elvis operator
   * substitutes an empty string to keep content non-null; a null coordinate list likewise becomes
   * empty.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString() ?: "",
    parcel.readFloat(),
    parcel.createTypedArrayList(GWordRecoPageLineCoord.CREATOR) ?: ArrayList()
  )

  /**
   * The write order is content, conf, then coord, and the Parcel constructor depends on that
   * order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(content)
    parcel.writeFloat(conf)
    parcel.writeTypedList(coord)
  }

  override fun describeContents(): Int {
    return 0
  }

  class WordCreator : Parcelable.Creator<GWordRecoPageLineWord> {
    override fun createFromParcel(parcel: Parcel): GWordRecoPageLineWord {
      return GWordRecoPageLineWord(parcel)
    }

    override fun newArray(size: Int): Array<GWordRecoPageLineWord?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR = WordCreator()
  }
}
