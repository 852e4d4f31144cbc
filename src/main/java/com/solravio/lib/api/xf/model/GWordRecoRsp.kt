/*
 * Wraps a response as a header object and a payload object. Each of them is Parcelable, so the
 * whole response nests into one Parcel through writeParcelable and readParcelable.
 */
package com.solravio.lib.api.xf.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GWordRecoRsp(
	@SerializedName("header") val header: GWordRecoRspItemHeader = GWordRecoRspItemHeader(),
	@SerializedName("payload") val payload: GWordRecoRspItemPayload = GWordRecoRspItemPayload(),
) : Parcelable {
	/**
	 * Reads the header before the payload, which matches writeToParcel. If readParcelable returns
	 * null, a default-built object takes its place. Each class loader lets the nested type be
	 * found during unparcelling.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readParcelable(GWordRecoRspItemHeader::class.java.classLoader) ?: GWordRecoRspItemHeader(),
		parcel.readParcelable(GWordRecoRspItemPayload::class.java.classLoader) ?: GWordRecoRspItemPayload(),
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(header, flags)
		parcel.writeParcelable(payload, flags)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GWordRecoRsp> {
		override fun createFromParcel(parcel: Parcel): GWordRecoRsp {
			return GWordRecoRsp(parcel)
		}

		override fun newArray(size: Int): Array<GWordRecoRsp?> {
			return arrayOfNulls(size)
		}
	}
}
