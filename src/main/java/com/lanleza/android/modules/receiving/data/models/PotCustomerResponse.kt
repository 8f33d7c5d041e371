/*
 * Holds one customer record: name, signature, type, creation time, receiver, hub, payment method,
 * price, paid flag and linked shipment. Price is the only numeric field.
 */
package com.lanleza.android.modules.receiving.data.models

data class PotCustomerResponse(
    var name: String,
    var signature: String,
    var createdAt: String,
    var type: String,
    val receiverName: String,
    val hubId: String,
    val paymentMethod: String,
    val price: Double,
    val isPaid: Boolean,
    val shipmentId: String,

) {



}
