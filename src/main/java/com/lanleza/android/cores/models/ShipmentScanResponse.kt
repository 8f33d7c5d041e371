package com.lanleza.android.cores.models

/**
 * The shipment returned by hub/scan-shipment/{code}; ShipmentPODCustomer holds its fields.
 */
typealias ShipmentScanResponse = ShipmentPODCustomer
