/*
 * Contract with a single confirmPayment call for implementing classes to provide.
 */
package com.lanleza.android.blueprints

interface PaymentMethod {
    fun confirmPayment()
}
