/*
 * Carries an optional image Uri as a Parcelable so it can travel in a Bundle or Intent.
 */
package com.solravio.lib.base.eventbus

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class PhotoEvt(val uri: Uri? = null) : Parcelable {


    /**
     * Reads the Uri back with Uri's class loader; writeToParcel writes only this one field, so the
     * order matches.
     */
    constructor(parcel: Parcel) : this(
        uri = parcel.readParcelable(Uri::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoEvt> {
        override fun createFromParcel(parcel: Parcel): PhotoEvt {
            return PhotoEvt(parcel)
        }

        override fun newArray(size: Int): Array<PhotoEvt?> {
            return arrayOfNulls(size)
        }
    }
}
