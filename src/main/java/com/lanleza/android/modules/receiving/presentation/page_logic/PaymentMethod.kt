/*
 * Describes a payment option by code and display text, with a fixed list of options.
 */
package com.lanleza.android.modules.receiving.presentation.page_logic

data class PaymentMethod(
    var code: String = "",
    var description: String = ""
){
    companion object{
        const val bankTransfer = "Bank Transfer"
        const val cashOnDelivery = "COD"
        /**
         * Bank transfer reuses its code as description, while COD gets a longer description.
         */
        val paymentMethods = listOf(
            PaymentMethod(code = bankTransfer, description = bankTransfer),
            PaymentMethod(code = cashOnDelivery, description = "Cash On Delivery (COD)"),
        )
    }
}
