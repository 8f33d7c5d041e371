/*
 * Keeps a newest-first history of shipment calls as one JSON string in PrefHelper.call_transport.
 * addToCallTransportHistory loads the stored history with Gson, puts the new entry at the front
 * and writes the whole list back, so each add rewrites the full record. The nested data classes
 * implement Parcelable by hand: HistoryCallTransport writes a count and then each ShipmentData,
 * and each ShipmentData writes its own fields followed by its UserCalling. Write order and read
 * order must therefore stay identical across all three classes.
 */
package com.lanleza.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout

class CallIzzyTransportResult {

    companion object{
        /**
         * Shared instance; the class has no fields, so all its state lives in
         * PrefHelper.call_transport.
         */
        val instance = CallIzzyTransportResult()
    }

    fun addToCallTransportHistory(data: ShipmentData, completion: (() -> Unit)?) {
        val history = loadCallTransportHistory()

        val dataResults = ArrayList<ShipmentData>()

        // A null history, meaning nothing parseable was stored, starts a fresh one-entry list.
        if(history != null) {
            dataResults.addAll(history.calls)
        }

        // Index 0 puts the newest call first; with a stored history of [A, B], adding C saves [C,
        // A, B].
        dataResults.add(0, data)

        saveCallTransportHistory(dataResults)

        // Completion runs after the save on the caller's thread, so the new entry is already
        // stored when it fires.
        completion?.invoke()
    }

    fun saveCallTransportHistory(calls: ArrayList<ShipmentData>) {
        val dataCalls = HistoryCallTransport(calls)
        PrefHelper.call_transport = Gson().toJson(dataCalls)
        Sout.log("Barcode Transport Saved", PrefHelper.call_transport)
    }

    fun loadCallTransportHistory(): HistoryCallTransport? {
        val getJson = PrefHelper.call_transport
        Sout.log("Barcode Transport", getJson)
        // Gson returns null for empty input, which addToCallTransportHistory treats as no history.
        return Gson().fromJson(getJson, HistoryCallTransport::class.java)
    }

    /**
     * data class for calling result list transport
     * */

    data class HistoryCallTransport(
        var calls: List<ShipmentData>
    ): Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count goes first so createFromParcel knows how many entries to read; two calls
            // write 2 and then two ShipmentData records.
            parcel.writeInt(calls.size)
            calls.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HistoryCallTransport> {
            override fun createFromParcel(parcel: Parcel): HistoryCallTransport {
                val calls = mutableListOf<ShipmentData>()
                var i = parcel.readInt()
                // Counts down from the stored size, reading one ShipmentData per step in the order
                // they were written.
                while(i != 0) {
                    calls.add(ShipmentData.createFromParcel(parcel))
                    i--
                }
                return HistoryCallTransport(calls)
            }

            override fun newArray(size: Int): Array<HistoryCallTransport?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class ShipmentData(
        var id: String,
        var code: String,
        var date: String,
        var user: UserCalling
    ): Parcelable {
        /**
         * Reads fields in the exact order writeToParcel writes them, and the !! throws if a null
         * string was read back.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            UserCalling.CREATOR.createFromParcel(parcel)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(date)
            // The user's fields follow inline with no marker, so UserCalling must read exactly two
            // strings here.
            user.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ShipmentData> {
            override fun createFromParcel(parcel: Parcel): ShipmentData {
                return ShipmentData(parcel)
            }

            override fun newArray(size: Int): Array<ShipmentData?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class UserCalling(
        var username: String,
        var name: String
    ): Parcelable {
        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(username)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UserCalling> {
            override fun createFromParcel(parcel: Parcel): UserCalling {
                return UserCalling(parcel)
            }

            override fun newArray(size: Int): Array<UserCalling?> {
                return arrayOfNulls(size)
            }
        }

    }
    
}
