/*
 * Groups ScanDownData, whose Parcelable code @Parcelize generates so it can travel in Intents or
 * Bundles.
 */
package com.lanleza.android.cores.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

class ScanDownShipmentResponseData {
    @Parcelize
    data class ScanDownData(val _id: String, val _key: String, val code: String, val name: String) : Parcelable
}
