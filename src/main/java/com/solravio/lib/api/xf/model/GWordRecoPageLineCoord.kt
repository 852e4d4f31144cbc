/*
 * Stores one integer x/y point. Lines, words and word units use it for their coordinate lists, and
 * a word unit also uses it as its center point. It is written to a Parcel as two ints, x before y.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoPageLineCoord(
  @SerializedName("x") val x: Int = 0,
  @SerializedName("y") val y: Int = 0
) : Parcelable {
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readInt()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(x)
    parcel.writeInt(y)
  }

  override fun describeContents(): Int {
    return 0
  }

  class CoordCreator : Parcelable.Creator<GWordRecoPageLineCoord> {
    override fun createFromParcel(parcel: Parcel): GWordRecoPageLineCoord {
      return GWordRecoPageLineCoord(parcel)
    }

    override fun newArray(size: Int): Array<GWordRecoPageLineCoord?> {
      return arrayOfNulls(size)
    }
  }

  /**
   * Other classes pass this CREATOR to createTypedArrayList to read their coordinate lists, and
   * GWordRecoPageLineCoord() with its zero defaults serves as their fallback point.
   */
  companion object {
    @JvmField
    val CREATOR = CoordCreator()
  }
}
