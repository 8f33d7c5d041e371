/*
 * Plain mutable data holder for one invoice: code, date, customer, status, description, integer
 * total and shipment ids.
 */
package com.lanleza.android.modules.validasiBerat.model

data class CreateNewInvoiceResponse(
    var code: String,
    var date: String,
    var customerId: String,
    var status: String,
    var description: String,
    var totalAmount: Int,
    var shipmentIds: List<String>,
)
