/*
 * Same shape as PaketScan, but the default list is a MutableList exposed through the read-only
 * List type.
 */
package com.lanleza.android.model

data class PaketScanPODCustomer(
    var shipmentId: String = "",
    var containerId: String = "",
    var containerCode: String = "",
    var listPaket: List<PaketPicked> = mutableListOf(),
)
