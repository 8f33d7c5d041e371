/*
 * Keeps the scanned items as one JSON string in Prefs under a fixed key and turns that string back
 * into a list of items with Gson.
 */
package com.lanleza.android.modules.ScanCamera

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

class ScannedItemsService {

    private val tag_items = "scanItemsResult"

    fun loadItems(): List<ExampleDataModel.Item> {

        // When the stored string is empty, a default ScanItemsData is serialized and saved first,
        // so the parse below always receives JSON.
        if (scannedItemsJson.isEmpty()) {
            scannedItemsJson = Gson().toJson(ExampleDataModel.ScanItemsData())
        }

        return Gson().fromJson(scannedItemsJson, ExampleDataModel.ScanItemsData::class.java).items
    }

    fun saveScanningProgress(json: String) {
        scannedItemsJson = json
    }

    var scannedItemsJson: String
        get() = Prefs.getString(tag_items, "")
        set(value) = Prefs.putString(tag_items, value)

}
