/*
 * Holds the fields of a created shipment transport: ids, status, tracking code, and the origin and
 * destination with their companies.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.model

data class CreateShipmentTransportResponse(
    var id: String,
    var code: String,
    var status: String,
    var origin: String,
    var originCompany: String,
    var destination: String,
    var destinationCompany: String,
    var trackingCode: String
)
