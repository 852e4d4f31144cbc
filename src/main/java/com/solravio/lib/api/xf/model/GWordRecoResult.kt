/*
 * Carries a version, a category and a list of pages, filled from the JSON keys named by
 * SerializedName and passed between Android components as a Parcelable.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoResult(
	@SerializedName("version") val version: String = "",
	@SerializedName("category") val category: String = "",
	@SerializedName("pages") val pages: MutableList<GWordRecoPage> = mutableListOf(),
) : Parcelable {
	/**
	 * Reads the fields in the same order that writeToParcel writes them. A null string or list
	 * becomes empty, so the non-null properties always get a value.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.createTypedArrayList(GWordRecoPage.CREATOR) ?: mutableListOf(),
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(version)
		parcel.writeString(category)
		parcel.writeTypedList(pages)
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	override fun describeContents(): Int = 0

	companion object CREATOR : Parcelable.Creator<GWordRecoResult> {
		override fun createFromParcel(parcel: Parcel): GWordRecoResult {
			return GWordRecoResult(parcel)
		}

		override fun newArray(size: Int): Array<GWordRecoResult?> = arrayOfNulls(size)
	}
}
