/*
 * All four values are plain strings; the repository wraps shipmentPackages and paymentMethod as
 * request bodies.
 */
package com.lanleza.android.modules.receiving.domain.usecases

data class CreateNewInvoiceParams(
    val auth: String,
    val identifier: String,
    val shipmentPackages: String,
    val paymentMethod: String
)
