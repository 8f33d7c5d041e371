/*
 * Models the hub list reply and lets each hub travel between Android components as a Parcelable.
 * HubItem writes id, code, name, the container count and then each container inline, and its
 * Parcel constructor reads them back in that same order. Any change to one side must be mirrored
 * in the other.
 */
package com.lanleza.android.model

import android.os.Parcel
import android.os.Parcelable

class HubVM {
    /**
     * Reply envelope around the hub list; code and status become 0 when a constructor call omits
     * them.
     */
    data class CommonBody(
        var name: String?,
        var message: String?,
        var code: Int = 0,
        var status: Int = 0,
        var type: String?,
        var data: List<HubItem>
    )

    data class HubItem(
        var id: String,
        var code: String,
        var name: String,
        var containers: List<ScanContainerVM.ContainerItem>
    ) : Parcelable {
        /**
         * Reads fields in the exact order writeToParcel writes them; each readString()!! throws if
         * a null string comes back.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            mutableListOf<ScanContainerVM.ContainerItem>().apply {
                // The count is the Int written before the containers, so a count of 2 reads six
                // strings and builds two ContainerItems.
                var count = parcel.readInt()
                while (count != 0) {
                    add(ScanContainerVM.ContainerItem(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!))
                    count--
                }
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(name)
            parcel.writeInt(containers.size)
            // Each container is written inline after the count, so the constructor rebuilds them
            // in sequence from the three strings each ContainerItem writes.
            containers.forEach { it.writeToParcel(parcel, 0) }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up a Parcelable's creator through the static field named CREATOR, so this
         * companion name is required.
         */
        companion object CREATOR : Parcelable.Creator<HubItem> {
            override fun createFromParcel(parcel: Parcel): HubItem {
                return HubItem(parcel)
            }

            override fun newArray(size: Int): Array<HubItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
