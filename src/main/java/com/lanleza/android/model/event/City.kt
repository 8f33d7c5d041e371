/*
 * Pairs a plain city id-and-name tap type with a Parcelable id-and-name item that can be put into
 * a Bundle.
 */
package com.lanleza.android.model.event

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class City {

    data class CityEventTap(var cityId: String, var cityName: String)

    @Parcelize
    data class CityResponseItem(val id: String, val name: String) : Parcelable

    companion object {
        val instance = City()
    }
}
