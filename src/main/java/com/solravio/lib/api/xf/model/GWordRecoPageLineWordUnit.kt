/*
 * Describes a word unit: a float conf value, its text, a single center point and a coordinate
 * list. Gson builds it from JSON, and it is passed between components as a Parcelable. Unlike the
 * coordinate lists, the center point is written as a nested Parcelable.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoPageLineWordUnit(
  @SerializedName("conf") val conf: Float = 0.0f,
  @SerializedName("content") val content: String = "",
  @SerializedName("center_point") val centerPoint: GWordRecoPageLineCoord = GWordRecoPageLineCoord(),
  @SerializedName("coord") val coord: List<GWordRecoPageLineCoord> = ArrayList()
) : Parcelable {
  /**
   * readParcelable needs a class loader that can find GWordRecoPageLineCoord; if it returns null,
   * a zero point is used so centerPoint stays non-null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readFloat(),
    parcel.readString() ?: "",
    parcel.readParcelable(GWordRecoPageLineCoord::class.java.classLoader) ?: GWordRecoPageLineCoord(),
    parcel.createTypedArrayList(GWordRecoPageLineCoord.CREATOR) ?: ArrayList()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeFloat(conf)
    parcel.writeString(content)
    // writeParcelable records the class name before the point's two ints, which is why the
    // constructor must use readParcelable here instead of reading the ints directly.
    parcel.writeParcelable(centerPoint, flags)
    parcel.writeTypedList(coord)
  }

  override fun describeContents(): Int {
    return 0
  }

  class WordUnitCreator : Parcelable.Creator<GWordRecoPageLineWordUnit> {
    override fun createFromParcel(parcel: Parcel): GWordRecoPageLineWordUnit {
      return GWordRecoPageLineWordUnit(parcel)
    }

    override fun newArray(size: Int): Array<GWordRecoPageLineWordUnit?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR = WordUnitCreator()
  }
}
