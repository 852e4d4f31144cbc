/*
 * Holds the payload result as four strings, compress, encoding, format and text, taken from the
 * matching JSON keys. This class stores them as given and applies none of them to text.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoRspPayloadRet(
	@SerializedName("compress") val compress: String = "",
	@SerializedName("encoding") val encoding: String = "",
	@SerializedName("format") val format: String = "",
	@SerializedName("text") val text: String = "",
) : Parcelable {
	/**
	 * The four reads must keep the order compress, encoding, format, text that writeToParcel uses,
	 * since a Parcel stores no field names. Null reads become empty strings.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readString() ?: ""
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(compress)
		parcel.writeString(encoding)
		parcel.writeString(format)
		parcel.writeString(text)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GWordRecoRspPayloadRet> {
		override fun createFromParcel(parcel: Parcel): GWordRecoRspPayloadRet {
			return GWordRecoRspPayloadRet(parcel)
		}

		override fun newArray(size: Int): Array<GWordRecoRspPayloadRet?> {
			return arrayOfNulls(size)
		}
	}
}
