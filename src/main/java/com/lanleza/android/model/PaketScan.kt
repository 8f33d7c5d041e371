/*
 * Groups picked packages under one shipment and container; every field defaults to empty.
 */
package com.lanleza.android.model

data class PaketScan(
    var shipmentId: String = "",
    var containerId: String = "",
    var containerCode: String = "",
    var listPaket: List<PaketPicked> = emptyList(),
)
