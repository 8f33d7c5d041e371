/*
 * Holds payment confirmation data for a shipment and is assembled through the nested Builder,
 * whose setters return the builder so calls can be chained. toJson delegates serialisation to
 * LibraryApi.shared.convertToJson.
 */
package com.lanleza.android.model

import com.lanleza.android.utils.LibraryApi

class PaymentConfirmationModel(
    val shipmentId: String,
    val shipmentCode: String,
    val amount: Double
) {
    fun toJson(): String{
        return LibraryApi.shared.convertToJson(this)
    }

    data class Builder(
        private var shipmentId: String = "",
        private var shipmentCode: String = "",
        private var amount: Double = 0.0
    ) {
        fun addShipmentId(id: String) = apply {
            this.shipmentId = id
        }

        fun addShipmentCode(code: String) = apply {
            this.shipmentCode = code
        }

        fun addAmount(amount: Double) = apply {
            this.amount = amount
        }


        /**
         * Fields never set on the builder fall through as empty strings and an amount of 0.0, with
         * no validation.
         */
        fun build(): PaymentConfirmationModel {
            return PaymentConfirmationModel(
                shipmentId = shipmentId,
                shipmentCode = shipmentCode,
                amount = amount
            )
        }
    }
}
