/*
 * Pairs a date string with the mutable list of shipment transport models grouped under it.
 */
package com.lanleza.android.model.realm

data class SectionedShipmentTransportModel(var dateStr: String, var ufns: MutableList<ShipmentTransportModel>)
