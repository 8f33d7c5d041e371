/*
 * Makes a shipment transport record Parcelable so it can be passed through Android Parcels.
 * writeToParcel writes ten nullable strings in declaration order, then a list-presence flag, the
 * list size and each container item. The secondary constructor reads these values back in exactly
 * the same order. CREATOR hands each incoming parcel to that constructor. A field added or
 * reordered in one place must be changed the same way in the other, or every later value is read
 * into the wrong field.
 */
package com.lanleza.android.model.realm

import android.os.Parcel
import android.os.Parcelable
import com.lanleza.android.model.FlightNumberVM

data class ShipmentTransportModel(
    var id: String? = "",
    var code: String? = "",
    var date: String? = "",
    var shipmentTransport: String? = "",
    var shipmentTransportId: String? = "",
    var scheduleId: String? = "",
    var scheduleHour: String? = "",
    var destinationCityId: String? = "",
    var destinationCity: String? = "",
    var status: String? = "",
    var containers: List<FlightNumberVM.ContainerItem>? = emptyList()
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            // a non-zero flag marks a present list, followed by its size and items
            parcel.takeIf { it.readInt() != 0 }?.let { source ->
                MutableList(source.readInt()) {
                    // Each item reads its own fields from the shared parcel, so items must be
                    // written by that item's writeToParcel.
                    FlightNumberVM.ContainerItem.CREATOR.createFromParcel(source)
                }
            }) {
    }

    /**
     * The order of these writes defines the parcel layout, and a null string round-trips as null
     * through readString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(date)
        parcel.writeString(shipmentTransport)
        parcel.writeString(shipmentTransportId)
        parcel.writeString(scheduleId)
        parcel.writeString(scheduleHour)
        parcel.writeString(destinationCityId)
        parcel.writeString(destinationCity)
        parcel.writeString(status)
        // A null list writes only 0. A list of two items writes 1, 2, then both items, so the
        // reader builds a list of size 2.
        if (containers != null) {
            parcel.writeInt(1)
            parcel.writeInt(containers!!.size)
            for (i in containers!!) {
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin emits a static field named CREATOR for this companion, which is the field Android
     * looks up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<ShipmentTransportModel> {
        override fun createFromParcel(parcel: Parcel): ShipmentTransportModel {
            return ShipmentTransportModel(parcel)
        }

        override fun newArray(size: Int): Array<ShipmentTransportModel?> {
            return arrayOfNulls(size)
        }
    }
}
