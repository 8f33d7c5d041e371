/*
 * Turns a ScanUpData response into display rows and into a flat parcelable record. setupDetailData
 * first flattens the response through mapData, then builds its rows from the flat copy. Callers
 * share the single instance held in the companion, since the class holds no fields.
 */
package com.lanleza.android.cores.models

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import com.lanleza.android.R
import com.lanleza.android.model.DetailData
import com.lanleza.android.utils.extension.stringGet

class ScanUpShipmentVM {

    /**
     * Builds three label/value rows in a fixed order: the container code, then the hub as its name
     * followed by its code in parentheses, then the route in the same form. For example, hubName
     * Central and hubCode C1 give Central(C1). The alias and the container flag are not shown.
     */
    fun setupDetailData(activity: Activity, data: ScanUpShipmentResponseData.ScanUpData): ArrayList<DetailData> {
        val detailData = arrayListOf<DetailData>()

        val managedData = mapData(data)
        detailData.add(DetailData(activity.stringGet(R.string.str_container), managedData.containerCode))
        detailData.add(DetailData(activity.stringGet(R.string.str_city), "${managedData.hubName}(${managedData.hubCode})"))
        detailData.add(DetailData(activity.stringGet(R.string.str_rute), "${managedData.routeName}(${managedData.routeCode})"))

        return detailData
    }

    /**
     * Copies every field of the nested response into one flat object; alias stays nullable, and
     * the other fields are non-null because the nested types declare them that way.
     */
    fun mapData(data: ScanUpShipmentResponseData.ScanUpData): ScanUpManagedData {
        return ScanUpManagedData(
            alias = data.alias,
            containerCode = data.container.code,
            containerflag = data.container.flag,
            hubId = data.hub._id,
            hubKey = data.hub._key,
            hubCode = data.hub.code,
            hubName = data.hub.name,
            routeCode = data.route.code,
            routeName = data.route.name
        )
    }

    data class ScanUpManagedData(
        var alias: String?,
        var containerCode: String,
        var containerflag: String,
        var hubId: String,
        var hubKey: String,
        var hubCode: String,
        var hubName: String,
        var routeCode: String,
        var routeName: String
    ) : Parcelable {

        /**
         * Writes alias first and the eight non-null strings after it, and createFromParcel reads
         * nine slots in the same order, so a new field needs the same position on both sides.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(alias)
            parcel.writeString(containerCode)
            parcel.writeString(containerflag)
            parcel.writeString(hubId)
            parcel.writeString(hubKey)
            parcel.writeString(hubCode)
            parcel.writeString(hubName)
            parcel.writeString(routeCode)
            parcel.writeString(routeName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ScanUpManagedData> {
            override fun createFromParcel(parcel: Parcel): ScanUpManagedData {
                return ScanUpManagedData(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ScanUpManagedData?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Created once, when the companion is first used, and shared by every caller.
         */
        val instance = ScanUpShipmentVM()
    }
}
