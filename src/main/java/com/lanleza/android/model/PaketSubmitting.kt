/*
 * Turns a scanned parcel batch into OkHttp request bodies. On construction, the init block maps
 * each parcel in the scan to its metadata code and serialises that list as a JSON array. It then
 * overwrites all three body fields from the scan.
 */
package com.lanleza.android.model

import com.google.gson.Gson
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.createRequestBody
import okhttp3.RequestBody

data class  PaketSubmitting(
    var paketScan: PaketScan = PaketScan(),
    var shipmentId : RequestBody? = null,
    var containerId : RequestBody? = null,
    var paketList : RequestBody? = null
){
    init {
        Sout.log("Paket Scan prepare for submit", paketScan)

        val paketPickedArray = paketScan.listPaket.map { it.metadata.code }

        // The picked parcel codes are sent as a JSON array
        val finalPaketPickedArray = Gson().toJson(paketPickedArray)

        Sout.log("json", finalPaketPickedArray)

        // Any RequestBody passed to the constructor for these three fields is discarded here, so
        // only paketScan decides what is sent.
        shipmentId = paketScan.shipmentId.createRequestBody()
        containerId = paketScan.containerId.createRequestBody()
        paketList = finalPaketPickedArray.createRequestBody()
    }
}
