/*
 * Shipment record with its tracking entries; dimensions and weight are kept as strings.
 */
package com.lanleza.android.cores.models

data class PackageShipment(
    val code: String,
    val createdAt: String,
    val height: String,
    val id: String,
    val length: String,
    val note: String,
    val status: String,
    val tracking: List<Tracking>,
    val weight: String,
    val width: String
)
