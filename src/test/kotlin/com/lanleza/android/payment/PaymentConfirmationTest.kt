/*
 * Drives PaymentConfirmationActivity, which receives a shipment as JSON in the "SHIPMENT" extra
 * and confirms its payment on the server after a dialog. One test reaches it from Home row 0 by
 * scanning an unpaid COD shipment and checks the server's paid flag. The other launches it
 * directly and checks two things: back is refused with a toast, and a refusal from the server
 * keeps the screen open.
 */
package com.lanleza.android.payment

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.modules.Payment.PaymentConfirmationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Confirming that a COD customer has paid (PaymentConfirmationActivity, extra "SHIPMENT"). */
class PaymentConfirmationTest : AppTest() {

    @Test
    fun unpaidCodShipmentScannedAtReceivingIsConfirmedPaid() {
        // Home row 0 opens the receiving scanner; scanning SHP-0006 makes that scanner finish and
        // start the payment screen, which nextActivity returns.
        val receiving = openHomeRow(0)
        typeCode(receiving, "SHP-0006")
        waitUntil { receiving.isFinishing }
        val payment = nextActivity(receiving) as PaymentConfirmationActivity
        assertEquals("SHP-0006", payment.findViewById<TextView>(R.id.tx_shipment_code).text.toString())
        assertEquals("Rp. 30.000", payment.findViewById<TextView>(R.id.tx_price).text.toString())

        payment.findViewById<View>(R.id.confirm_button).performClick()
        alert()!!.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { payment.isFinishing }
        assertEquals("Pembayaran berhasil dikonfirmasi", lastToast())
        assertTrue(server.store.shipment("SHP-0006")!!.isPaid)
    }

    @Test
    fun theScreenStaysUntilThePaymentIsConfirmed() {
        signIn()
        val json = PaymentConfirmationModel("s1", "SHP-0001", 100000.0).toJson()
        val payment = launch(PaymentConfirmationActivity::class.java,
            Intent(app, PaymentConfirmationActivity::class.java).putExtra("SHIPMENT", json)).get()
        payment.onBackPressed()
        assertEquals("Silakan mengkonfirmasi pembayaran", lastToast())

        // SHP-0001 is paid already: the stand-in refuses and the screen stays
        payment.findViewById<View>(R.id.confirm_button).performClick()
        alert()!!.press(DialogInterface.BUTTON_POSITIVE)
        // The server's answer arrives asynchronously, so the test waits until a dialog with a
        // non-empty message has replaced the confirmation dialog.
        waitUntil { alert()?.message()?.isNotEmpty() == true }
        assertEquals("Shipment SHP-0001 sudah lunas.", alert()!!.message())
        assertFalse(payment.isFinishing)
    }
}
