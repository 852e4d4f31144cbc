/*
 * Wraps the payload's single result object so that it can be read from the JSON key result and
 * carried inside a GWordRecoRsp Parcel.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoRspItemPayload(
	@SerializedName("result") val result: GWordRecoRspPayloadRet = GWordRecoRspPayloadRet(),
) : Parcelable {
	/**
	 * A null result from the Parcel becomes a default GWordRecoRspPayloadRet, whose four strings
	 * are all empty.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readParcelable(GWordRecoRspPayloadRet::class.java.classLoader) ?: GWordRecoRspPayloadRet()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(result, flags)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GWordRecoRspItemPayload> {
		override fun createFromParcel(parcel: Parcel): GWordRecoRspItemPayload {
			return GWordRecoRspItemPayload(parcel)
		}

		override fun newArray(size: Int): Array<GWordRecoRspItemPayload?> {
			return arrayOfNulls(size)
		}
	}
}
