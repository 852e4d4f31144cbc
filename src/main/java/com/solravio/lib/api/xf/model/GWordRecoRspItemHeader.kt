/*
 * Holds the response header, made of an integer code, a message and a sid. These are read from
 * JSON by their SerializedName keys and copied through a Parcel field by field.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoRspItemHeader(
	@SerializedName("code") val code: Int = 0,
	@SerializedName("message") val message: String = "",
	@SerializedName("sid") val sid: String = "",
) : Parcelable {
	/**
	 * Must read code as an Int and then both strings, in the order writeToParcel uses. A null
	 * string is replaced by an empty one.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.readString() ?: "",
		parcel.readString() ?: "",
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(code)
		parcel.writeString(message)
		parcel.writeString(sid)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GWordRecoRspItemHeader> {
		override fun createFromParcel(parcel: Parcel): GWordRecoRspItemHeader {
			return GWordRecoRspItemHeader(parcel)
		}

		override fun newArray(size: Int): Array<GWordRecoRspItemHeader?> {
			return arrayOfNulls(size)
		}
	}
}
