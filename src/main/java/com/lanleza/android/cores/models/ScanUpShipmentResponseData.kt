/*
 * Models a scan-up shipment response: a nullable alias plus a Container, a Hub and a Route, each
 * of which can be sent through an Android Parcel. ScanUpData writes its children inline by calling
 * their writeToParcel in turn, and its CREATOR rebuilds them by calling their createFromParcel in
 * the same order. The whole record is therefore one flat run of nine strings, and the write order
 * must match the read order exactly.
 */
package com.lanleza.android.cores.models

import android.os.Parcel
import android.os.Parcelable

class ScanUpShipmentResponseData {
    data class ScanUpData(
        var alias: String?,
        var container: Container,
        var hub: Hub,
        var route: Route
    ) : Parcelable {

        /**
         * The incoming flags are not passed on and each child gets 0 instead, which changes
         * nothing because the children's writeToParcel only writes strings.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(alias)
            container.writeToParcel(parcel, 0)
            hub.writeToParcel(parcel, 0)
            route.writeToParcel(parcel, 0)
        }

        /**
         * Returns 0 because none of these types hold file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives ScanUpData a static CREATOR field, which is the field
         * Android looks up to rebuild a Parcelable.
         */
        companion object CREATOR : Parcelable.Creator<ScanUpData> {
            override fun createFromParcel(parcel: Parcel): ScanUpData {
                // alias is read without a null assertion because it may have been written as null,
                // and the child reads must follow directly because nothing marks where one child's
                // strings end and the next begin.
                return ScanUpData(
                    parcel.readString(),
                    Container.createFromParcel(parcel),
                    Hub.createFromParcel(parcel),
                    Route.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ScanUpData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Container(
        var code: String,
        var flag: String
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeString(flag)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Container> {
            /**
             * Each readString()!! throws NullPointerException when the slot holds null, for
             * example when reads fall out of step with writes.
             */
            override fun createFromParcel(parcel: Parcel): Container {
                return Container(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Container?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Hub(
        var _id: String,
        var _key: String,
        var code: String,
        var name: String
    ) : Parcelable {

        /**
         * These four strings, in declaration order, follow the alias and the container's two
         * strings in a ScanUpData stream.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(_id)
            parcel.writeString(_key)
            parcel.writeString(code)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Hub> {
            override fun createFromParcel(parcel: Parcel): Hub {
                return Hub(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Hub?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Route(
        var code: String,
        var name: String
    ) : Parcelable {

        /**
         * These two strings are the last of the nine in a ScanUpData stream.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Route> {
            override fun createFromParcel(parcel: Parcel): Route {
                return Route(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Route?> {
                return arrayOfNulls(size)
            }
        }
    }
}
