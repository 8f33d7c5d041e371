/*
 * Holds Parcelable data classes for container scan records, nested in a class whose companion
 * keeps one shared instance.
 */
package com.lanleza.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class ScanContainerVM {

    @Parcelize
    data class ScanContainerResponse(
        var id: String,
        var code: String,
        var createdAt: String,
        var departure: String,
        var flag: String,
        var scheduleId: String,
        var status: String
    ): Parcelable

    @Parcelize
    data class ContainerItem(
        var code: String,
        var flag: String,
        var updateAt: String): Parcelable

    /**
     * Every field defaults to an empty string, so Container() needs no arguments, unlike
     * ScanContainerResponse with the same fields.
     */
    @Parcelize
    data class Container(
        var id: String = "",
        var code: String = "",
        var createdAt: String = "",
        var departure: String = "",
        var flag: String = "",
        var scheduleId: String = "",
        var status: String = ""
    ): Parcelable

    companion object {
        /**
         * Created once when the companion loads; the constructor stays public, so other instances
         * can still exist.
         */
        val instance = ScanContainerVM()
    }
}
