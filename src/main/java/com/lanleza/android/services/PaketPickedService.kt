/*
 * Stores picked paket data as one JSON string under paket_scan_up_pod. Save serializes a
 * PaketScanPODCustomer, load parses it back to its list, and clear empties the string so the next
 * load returns null.
 */
package com.lanleza.android.services

import com.google.gson.Gson
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.model.PaketScanPODCustomer
import com.lanleza.android.utils.PrefHelper

class PaketPickedService {
    fun loadPaket(): List<PaketPicked>? {
        val data = PrefHelper.paket_scan_up_pod
        return Gson().fromJson(data, PaketScanPODCustomer::class.java)?.listPaket
    }

    fun savePaket(paketScan: PaketScanPODCustomer) {
        val json = Gson().toJson(paketScan)
        PrefHelper.paket_scan_up_pod = json
    }

    fun clearPaket() {
        PrefHelper.paket_scan_up_pod = ""
    }
}
