/*
 * Keeps a list of managed shipment packages in preferences as Gson JSON, and turns a shipment scan
 * response into a ScanShipment. saveManagedPackages writes the JSON, getManagedPackages reads it
 * back, and resetManagedPackages clears it, so all three share the one PrefHelper.paket value
 * instead of any field of this class. ScanShipment can be passed through a Parcel. Its
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.lanleza.android.cores.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.lanleza.android.model.PackageVM
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout

class ScanShipmentVM {
    companion object {
        /**
         * Shared instance created with the companion. The constructor is still public, but any
         * instance reads and writes the same preference value.
         */
        val instance  = ScanShipmentVM()
    }

    fun saveManagedPackages(packages: PackageVM.ManagedPackages) {
        // Overwrites whatever was saved before, so only the latest set of packages is kept.
        PrefHelper.paket = Gson().toJson(packages)
        Sout.log("Paket Shipment tersimpan", PrefHelper.paket)
    }

    /**
     * Parses the stored JSON as a whole ManagedPackages object and returns only its package list.
     * The safe call returns null when parsing yields no object.
     */
    fun getManagedPackages(): List<PackageVM.PackageShipment>? { val stored = Gson().fromJson<PackageVM.ManagedPackages>(PrefHelper.paket,
        PackageVM.ManagedPackages::class.java )
        return stored?.packages
    }

    fun resetManagedPackages() {
        // Clears the saved packages by storing an empty string in place of the JSON.
        PrefHelper.paket = ""
    }

    data class ScanShipment (
        var id: String,
        var code: String,
        var createdAt: String,
        var departure: String,
        var scheduleId: String,
        var destinationCityId: String,
        var originCityId: String,
        var senderName: String,
        var senderPhone: String,
        var receiverName: String,
        var receiverPhone: String,
        var isPaid: Boolean,
        var metodeBayar: String,
        val amount: Double,
        var packages: List<PackageVM.PackageShipment>
    ): Parcelable {
        /**
         * Reads values in exactly the order writeToParcel writes them, so a field added, removed
         * or moved in one must change the same way in the other.
         */
        companion object CREATOR : Parcelable.Creator<ScanShipment> {
            override fun createFromParcel(parcel: Parcel): ScanShipment {
                // The !! reads match the non-null String properties, which writeToParcel always
                // writes as non-null values.
                return ScanShipment(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    // Package count followed by each package, as written by writeToParcel
                    ArrayList<PackageVM.PackageShipment>().apply {
                        // The count written first tells how many package records follow. For
                        // example, a stored 2 reads two PackageShipment records in a row.
                        repeat(parcel.readInt()) {
                            add(PackageVM.PackageShipment.CREATOR.createFromParcel(parcel))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<ScanShipment?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(id)
                writeString(code)
                writeString(createdAt)
                writeString(departure)
                writeString(scheduleId)
                writeString(destinationCityId)
                writeString(originCityId)
                writeString(senderName)
                writeString(senderPhone)
                writeString(receiverName)
                writeString(receiverPhone)
                // Parcel has no boolean write here, so true becomes 1 and false 0. The reader
                // turns any nonzero value back into true.
                writeInt(if (isPaid) 1 else 0)
                writeString(metodeBayar)
                writeDouble(amount)
                // The size goes before the elements so createFromParcel knows when the list ends
                // and the next read starts.
                writeInt(packages.size)
                packages.forEach {
                    it.writeToParcel(this, 0)
                }

            }
        }

    }

    /**
     * Builds a ScanShipment from the response by copying fields one to one. Each package is
     * rebuilt as a PackageShipment with its own tracking list.
     */
    fun mapData (response: ShipmentScanResponse): ScanShipment {
        val packages = arrayListOf<PackageVM.PackageShipment>()

        response.packages.forEach {
            val tracking = mutableListOf<PackageVM.PackageShipmentTracking>()
            // Each tracking entry's at value becomes time and keeps its description. Entries stay
            // in the response's order.
            it.tracking.forEach { track ->
                tracking.add(
                    PackageVM.PackageShipmentTracking(
                        time = track.at,
                        description = track.description

                    )
                )
            }

            packages.add(
                PackageVM.PackageShipment(
                    id = it.id,
                    code = it.code,
                    createdAt =  it.createdAt,
                    note = it.note,
                    status =  it.status,
                    width = it.width,
                    height = it.height,
                    length = it.length,
                    weight = it.weight,
                    tracking = tracking
                )
            )
        }

        // Top-level fields map directly by name. Only the packages list is the newly built copy.
        return ScanShipment(
            id = response.id,
            code = response.code,
            createdAt = response.createdAt,
            departure = response.departure,
            scheduleId = response.scheduleId,
            destinationCityId = response.destinationCityId,
            originCityId = response.originCityId,
            senderName = response.senderName,
            senderPhone = response.senderPhone,
            receiverName = response.receiverName,
            receiverPhone = response.receiverPhone,
            isPaid = response.isPaid,
            metodeBayar = response.metodeBayar,
            amount = response.amount,
            packages = packages
        )
    }
}
