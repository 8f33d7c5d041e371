/*
 * Holds one customer shipment record with sender, receiver, route, payment and package fields;
 * every property is mutable and defaulted, so a no-argument instance is possible.
 */
package com.lanleza.android.cores.models

/**
 * As a data class, equality compares every field, including the packages list element by element.
 */
data class ShipmentPODCustomer(
    var code : String = "",
    var createdAt : String = "",
    var departure : String = "",
    var destinationCityId : String = "",
    var id : String = "",
    var isPaid : Boolean = false,
    var status : String = "",
    var metodeBayar : String = "",
    var amount : Double = 0.0,
    var originCityId : String = "",
    var receiverName : String = "",
    var receiverPhone : String = "",
    var scheduleId : String = "",
    var senderName : String = "",
    var senderPhone : String = "",
    var packages: List<PackageShipment> = emptyList(),
)
