/*
 * Saves a PaketScan as JSON in the paket_scan_up preference and loads it back as its list of
 * PaketPicked. Clearing it empties the string, so the next load returns null.
 */
package com.lanleza.android.services

import com.google.gson.Gson
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.model.PaketScan
import com.lanleza.android.utils.PrefHelper

class PaketService {

    fun loadPaket(): List<PaketPicked>? {
        val data = PrefHelper.paket_scan_up
        return Gson().fromJson(data, PaketScan::class.java)?.listPaket
    }

    fun savePaket(paketScan: PaketScan) {
        val json = Gson().toJson(paketScan)
        PrefHelper.paket_scan_up = json
    }

    fun clearPaket() {
        PrefHelper.paket_scan_up = ""
    }
}
