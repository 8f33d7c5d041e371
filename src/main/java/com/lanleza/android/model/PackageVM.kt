/*
 * Holds the package models used by the shipment screens, plus helpers that build, store and
 * convert them. Each Parcelable type writes its fields in a fixed order, and its CREATOR reads
 * them back in that same order; lists are written as a count followed by each element. Dimension
 * inputs are validated into NewPackage, and events are turned into PackageShipment values. Scanned
 * labels are kept as Gson JSON in PrefHelper.paketScanned through the save, load and reset calls.
 * Two functions read the managed packages from ScanShipmentVM.instance to build label rows or a
 * JSON array for weight updates.
 */
package com.lanleza.android.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.modules.receiving.domain.usecases.JsonItemPackage
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout

class PackageVM {
    companion object {
        /**
         * PackageVM holds no state of its own, so this shared instance only gives callers one
         * place to reach the helpers.
         */
        val instance = PackageVM()
    }

    data class ManagedPackages(
        var packages: List<PackageShipment>
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ManagedPackages> {
                override fun createFromParcel(source: Parcel): ManagedPackages {
                    val packages = mutableListOf<PackageShipment>()
                    // The range bound is evaluated once, so this readInt consumes the size written
                    // at the start of writeToParcel before any element is read; a parcel holding 2
                    // followed by two shipments yields a list of two.
                    for (i in 0 until source.readInt()) {
                        // Each shipment reads onward from the current parcel position, so its
                        // fields must be consumed in exactly the order
                        // PackageShipment.writeToParcel wrote them.
                        packages.add(PackageShipment.CREATOR.createFromParcel(source))
                    }
                    return ManagedPackages(packages)
                }

                override fun newArray(size: Int): Array<ManagedPackages?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The size goes first so createFromParcel knows how many nested shipments follow.
            parcel.writeInt(packages.size)
            packages.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }

    data class PackageShipment(
        var id: String = "",
        var code: String = "",
        var createdAt: String = "",
        var note: String = "",
        var status: String = "",
        var width: String = "",
        var height: String = "",
        var length: String = "",
        var weight: String = "",
        var tracking: List<PackageShipmentTracking> = listOf()
    ) : Parcelable{
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PackageShipment> {
                override fun createFromParcel(source: Parcel): PackageShipment {
                    // Fields come first in the parcel, followed by the tracking count and entries
                    val id = source.readString()!!
                    // The !! throws NullPointerException on a null string; the properties are
                    // non-null Strings, so a parcel written by writeToParcel has no null in these
                    // slots.
                    val code = source.readString()!!
                    val createdAt = source.readString()!!
                    val note = source.readString()!!
                    val status = source.readString()!!
                    val width = source.readString()!!
                    val height = source.readString()!!
                    val length = source.readString()!!
                    val weight = source.readString()!!
                    val tracking = mutableListOf<PackageShipmentTracking>()
                    // The tracking count is read right after weight, matching the writeInt that
                    // follows weight in writeToParcel.
                    for (i in 0 until source.readInt()) {
                        tracking.add(PackageShipmentTracking.CREATOR.createFromParcel(source))
                    }
                    return PackageShipment(
                        id,
                        code,
                        createdAt,
                        note,
                        status,
                        width,
                        height,
                        length,
                        weight,
                        tracking

                    )
                }

                override fun newArray(size: Int): Array<PackageShipment?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This order must mirror createFromParcel exactly, because adding or moving a field on one
         * side only would shift every later read and mix up values.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(createdAt)
            parcel.writeString(note)
            parcel.writeString(status)
            parcel.writeString(width)
            parcel.writeString(height)
            parcel.writeString(length)
            parcel.writeString(weight)
            parcel.writeInt(tracking.size)
            tracking.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }

    data class PackageShipmentTracking(
        var time: String,
        var description: String
    ) : Parcelable{
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PackageShipmentTracking> {
                // Reads time, then description, in the order writeToParcel writes them.
                override fun createFromParcel(source: Parcel): PackageShipmentTracking {
                    return PackageShipmentTracking(
                        source.readString()!!,
                        source.readString()!!,
                    )
                }

                override fun newArray(size: Int): Array<PackageShipmentTracking?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(time)
            parcel.writeString(description)
        }
    }

    /**
     * PackageDataModel and Data are plain holders with no parcel support; Data carries code, id
     * and weight as strings.
     */
    data class PackageDataModel(
        val code: Int,
        val data: List<Data>,
        val message: String,
        val name: String,
        val requestTime: String,
        val status: Int
    )

    data class Data(
        val code: String,
        val id: String,
        val weight: String
    )

    /**
     * NewPackageEvent is not Parcelable; generateNewPackage copies its fields into a
     * PackageShipment.
     */
    data class NewPackageEvent(
        var id: String,
        var code: String,
        var note: String,
        var width: String,
        var height: String,
        var length: String,
        var weight: String
    )
    /**
     * Parcel order is width, height, length, weight, note; the CREATOR reads them back
     * positionally, so both lists must stay aligned.
     */
    data class NewPackage(
        var width: String,
        var height: String,
        var length: String,
        var weight: String,
        var note: String
    ) : Parcelable{
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NewPackage> {
                override fun createFromParcel(source: Parcel): NewPackage {
                    return NewPackage(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                    )
                }

                override fun newArray(size: Int): Array<NewPackage?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(width)
            parcel.writeString(height)
            parcel.writeString(length)
            parcel.writeString(weight)
            parcel.writeString(note)
        }
    }

    /**
     * Returns null unless all four dimension strings are non-empty, while note may be empty; for
     * example, ("10", "", "5", "2", "") gives null. A blank string such as " " counts as non-empty
     * and passes.
     */
    fun generateNewItem(width: String, height: String, length: String, weight: String, note: String): NewPackage? {
        return if (width.isNotEmpty() && height.isNotEmpty() && length.isNotEmpty() && weight.isNotEmpty()){
            NewPackage(width, height, length, weight, note)
        } else null
    }

    /**
     * The event has no creation time, status or tracking, so the new shipment gets empty createdAt
     * and status strings and an empty tracking list.
     */
    fun generateNewPackage(model: NewPackageEvent): PackageShipment{
        return PackageShipment(
            model.id,
            model.code,
            "",
            model.note,
            "",
            model.width,
            model.height,
            model.length,
            model.weight,
            listOf()
        )
    }

    fun savePackageLabelScanned(packages: ManagedScannedPackages){
        // The whole list is serialized and overwrites the previous stored value, so callers must
        // pass the complete set of scanned labels, not only new ones.
        PrefHelper.paketScanned = Gson().toJson(packages)
        Sout.log("paket scanned", PrefHelper.paketScanned)
    }

    fun loadPackageLabelScanned(): List<ItemPackageScanLabel>?{
        // After resetPackageLabelScanned stores an empty string, Gson parses it as null, so the
        // safe call below makes this return null. Gson also ignores Kotlin nullability, so
        // packages itself may come back null.
        val scanned = Gson().fromJson(PrefHelper.paketScanned, ManagedScannedPackages::class.java)
        return scanned?.packages
    }
    fun resetPackageLabelScanned(){
        // Clearing to an empty string is what makes loadPackageLabelScanned return null until the
        // next save.
        PrefHelper.paketScanned = ""
    }

    /**
     * Row model for the label scan step; isSelected is the only non-string field.
     */
    data class ItemPackageScanLabel(
        var id: String,
        var code: String,
        var width: String,
        var height: String,
        var length: String,
        var weight: String,
        var note: String,
        var isSelected: Boolean
    ) : Parcelable{
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ItemPackageScanLabel> {
                override fun createFromParcel(source: Parcel): ItemPackageScanLabel {
                    return ItemPackageScanLabel(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readInt() != 0,
                    )
                }

                override fun newArray(size: Int): Array<ItemPackageScanLabel?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(width)
            parcel.writeString(height)
            parcel.writeString(length)
            parcel.writeString(weight)
            parcel.writeString(note)
            // The boolean is written as 1 or 0, and createFromParcel treats any nonzero int as
            // true.
            parcel.writeInt(if (isSelected) 1 else 0)
        }
    }

    /**
     * The same wrapper is used for parcel transport and as the JSON root stored in preferences, so
     * renaming packages changes the stored JSON key.
     */
    data class ManagedScannedPackages(
        var packages: List<ItemPackageScanLabel>
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ManagedScannedPackages> {
                override fun createFromParcel(source: Parcel): ManagedScannedPackages {
                    val packages = mutableListOf<ItemPackageScanLabel>()
                    for (i in 0 until source.readInt()) {
                        packages.add(ItemPackageScanLabel.CREATOR.createFromParcel(source))
                    }
                    return ManagedScannedPackages(packages)
                }

                override fun newArray(size: Int): Array<ManagedScannedPackages?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(packages.size)
            packages.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }

    /**
     * Builds one label row per managed package by copying id, code, the four dimensions and note,
     * with every row starting unselected.
     */
    fun getPackageForScanLabelProcessFromManagedPackage(): ArrayList<ItemPackageScanLabel>{
        val labels = ArrayList<ItemPackageScanLabel>()
        // The !! throws NullPointerException when there are no managed packages. In contrast,
        // convertToJsonArrayForUpdateWeight treats that case as an empty list.
        ScanShipmentVM.instance.getManagedPackages()!!.forEach {
            labels.add(ItemPackageScanLabel(
                it.id, it.code, it.width,
                it.height, it.length, it.weight,
                it.note, false
            ))
        }
        return labels
    }

    fun convertToJsonArrayForUpdateWeight(): String{
        val items = mutableListOf<JsonItemPackage>()
        // A null result from getManagedPackages leaves items empty, so the method then returns
        // "[]".
        ScanShipmentVM.instance.getManagedPackages()?.forEach {
            items.add(
                JsonItemPackage(it.id, it.height, it.weight, it.length, it.width, it.note)
            )
        }

        // Gson serializes each JsonItemPackage using its own field names, and the JSON string is
        // returned to the caller for the weight update.
        val json = Gson().toJson(items)
        Sout.log("JSON Package", json)

        return json
    }

}
