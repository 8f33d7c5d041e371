/*
 * Carries a tracking entry across Android parcels. writeToParcel writes at and then description,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.lanleza.android.cores.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One tracking entry of a package: when (at) and what happened.
 */
data class Tracking(
    val at: String,
    val description: String
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; a null string in the parcel throws here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(at)
        writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tracking> = object : Parcelable.Creator<Tracking> {
            override fun createFromParcel(source: Parcel): Tracking = Tracking(source)
            override fun newArray(size: Int): Array<Tracking?> = arrayOfNulls(size)
        }
    }
}
