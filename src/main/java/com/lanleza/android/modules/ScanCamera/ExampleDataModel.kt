/*
 * Mutable holders for a list of scanned items, each with a code.
 */
package com.lanleza.android.modules.ScanCamera

class ExampleDataModel {

    data class ScanItemsData(var items: MutableList<Item> = mutableListOf())

    data class Item(
        var code: String = "",
    )

}
