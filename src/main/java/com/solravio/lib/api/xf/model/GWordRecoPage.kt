/*
 * Holds one page result, filled from JSON by Gson through the serialized names and passed between
 * Android components as a Parcelable. Its lines list nests GWordRecoPageLine entries, which in
 * turn hold words, word units and coordinates. The Parcel constructor must read the five values in
 * the order writeToParcel writes them.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoPage(
  @SerializedName("exception") val exception: Int = 0,
  @SerializedName("width") val width: Int = 0,
  @SerializedName("height") val height: Int = 0,
  @SerializedName("lines") val lines: List<GWordRecoPageLine> = ArrayList(),
  @SerializedName("angle") val angle: Float = 0.0f
) : Parcelable {
  /**
   * Reads three ints, the line list and a float, the same sequence writeToParcel uses; if the list
   * comes back null it becomes an empty list, so lines is never null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.createTypedArrayList(GWordRecoPageLine.CREATOR) ?: ArrayList(),
    parcel.readFloat()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(exception)
    parcel.writeInt(width)
    parcel.writeInt(height)
    parcel.writeTypedList(lines)
    parcel.writeFloat(angle)
  }

  override fun describeContents(): Int {
    return 0
  }

  class PageCreator : Parcelable.Creator<GWordRecoPage> {
    override fun createFromParcel(parcel: Parcel): GWordRecoPage {
      return GWordRecoPage(parcel)
    }

    override fun newArray(size: Int): Array<GWordRecoPage?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR = PageCreator()
  }
}
