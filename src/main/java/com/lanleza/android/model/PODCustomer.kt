/*
 * Holds proof-of-delivery state for a shipment, defaulting to empty values.
 */
package com.lanleza.android.model

data class PODCustomer(
    var shipmentId: String = "",
    var paidStatus: Int = 0,
    var signName: String = "",
    var signingFilePath: String = "",
    var list: List<Paket> = listOf()
)
