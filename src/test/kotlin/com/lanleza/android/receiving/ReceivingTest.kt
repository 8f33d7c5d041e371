/*
 * Drives the receiving flow through the UI under Robolectric. The helpers open a shipment from
 * home row 0, edit package weights on their edit page, run the weight check, scan each label on
 * the validation screen and submit the POT screen. Each test then asserts on the records the
 * server side kept (packages, invoices, handovers) and on the next started activity. The helpers
 * must run in that order, because each one waits for the screen the previous one opens. A few
 * tests check one piece on its own: the volumetric formula, the failure-message parser and the
 * stored validation results.
 */
package com.lanleza.android.receiving

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.error.FailureParser
import com.lanleza.android.cores.formulas.CalculationFormula
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.modules.Payment.PaymentConfirmationActivity
import com.lanleza.android.modules.receiving.data.datasources.ReceivingLocalDataSourcesImpl
import com.lanleza.android.modules.receiving.data.datasources.ReceivingRemoteDataSourcesImpl
import com.lanleza.android.modules.receiving.data.repositories.ReceivingRepoitoryImpl
import com.lanleza.android.modules.receiving.presentation.page.PotCustomerScreen
import com.lanleza.android.modules.receiving.presentation.page.ReceivingPackageActivity
import com.lanleza.android.modules.receiving.presentation.page.ScanWeightValidationScreen
import com.lanleza.android.modules.receiving.presentation.page.ShipmentDetailScreen
import com.lanleza.android.utils.LibraryApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import okhttp3.ResponseBody
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Home row 0: receive a shipment at the hub, check its weights and labels, record the POT. */
class ReceivingTest : AppTest() {

    /**
     * The label list of the validation screen, looked up through the activity's view tree rather
     * than the fragment's.
     */
    private fun FragmentActivity.labels() = findViewById<RecyclerView>(R.id.listview)

    /** From home row 0 to the detail screen of [code]. */
    private fun openShipment(code: String): ReceivingPackageActivity {
        // The cast fails at once if home row 0 opens any other screen.
        val receiving = openHomeRow(0) as ReceivingPackageActivity
        typeCode(receiving, code)
        // The detail screen appears only after the code lookup answers, so no row can be touched
        // before this wait; an unknown code never gets past it (see
        // unknownShipmentCodeShowsTheServerMessage).
        waitUntil { receiving.screen(ShipmentDetailScreen.TAG) != null }
        return receiving
    }

    /** Edits the weight of the package in row [position] on its edit page; answers the volumetric value shown. */
    private fun editWeight(receiving: ReceivingPackageActivity, position: Int, weight: String, length: String? = null, note: String? = null): String {
        // RecyclerView binds rows lazily, so the view holder for this position may not exist yet
        // right after the screen opens, and clicking then would hit a missing row.
        waitUntil { receiving.findViewById<RecyclerView>(R.id.list_package).findViewHolderForAdapterPosition(position) != null }
        receiving.findViewById<RecyclerView>(R.id.list_package).row(position).findViewById<View>(R.id.cover_button).performClick()
        // The cover button opens a separate edit activity; every field set below belongs to it,
        // not to the detail screen.
        val edit = nextActivity(receiving)
        edit.findViewById<EditText>(R.id.edWeight).setText(weight)
        length?.let { edit.findViewById<EditText>(R.id.edLength).setText(it) }
        note?.let { edit.findViewById<EditText>(R.id.edNote).setText(it) }
        // This is read before saving, because saving finishes the page; it is the volumetric
        // weight recomputed from the dimensions just typed, for example 50 x 30 x 30 gives 12.
        val volumetric = edit.findViewById<EditText>(R.id.ed_volumetrik).text.toString()
        edit.findViewById<View>(R.id.historyBtn).performClick()
        // Waiting for the edit page to finish brings the detail screen back to the front before
        // the next helper clicks on it.
        waitUntil { edit.isFinishing }
        return volumetric
    }

    /** Next on the detail screen, confirmed; waits for the check-weight answer. */
    private fun checkWeights(receiving: ReceivingPackageActivity) {
        receiving.findViewById<View>(R.id.nextBtn).performClick()
        // The confirmation dialog must be showing, or the !! fails the test; its positive button
        // starts the check.
        alert()!!.press(DialogInterface.BUTTON_POSITIVE)
        // Either outcome ends the wait: a match opens the scan-validation screen, and a mismatch
        // shows an alert naming the packages, which callers then press themselves.
        waitUntil { receiving.screen(ScanWeightValidationScreen.TAG) != null || alert()?.message()?.contains("Paket") == true }
    }

    /**
     * True when some row shows this code with its pallet check box ticked, which is how a scanned
     * label appears; the loop runs up to the adapter's item count, so every row is looked at.
     */
    private fun ReceivingPackageActivity.labelScanned(code: String): Boolean = labels().let { list ->
        (0 until list.adapter!!.itemCount).map { list.row(it) }.any { row ->
            row.findViewById<TextView>(R.id.edCode).text == code && row.findViewById<CheckBox>(R.id.cbPallet).isChecked }
    }

    /** Scans every label with the camera and submits; answers the POT screen. */
    private fun scanLabels(receiving: ReceivingPackageActivity, vararg codes: String): PotCustomerScreen {
        // Each scan waits for its own row to tick before the next code, so a lost or refused scan
        // stops the test here rather than at submit.
        codes.forEach { code ->
            cameraScan(receiving.screen(ScanWeightValidationScreen.TAG)!!.childFragmentManager, code)
            waitUntil { receiving.labelScanned(code) }
        }
        // Submit only leads on once every label is ticked (see
        // submitWaitsForEveryLabelAndARefusedLabelDoesNotCount).
        receiving.findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { receiving.screen(PotCustomerScreen.TAG) != null }
        // The fragment is returned so callers can check its payment-method block before
        // submitting.
        return receiving.screen(PotCustomerScreen.TAG) as PotCustomerScreen
    }

    /** Receiver's name and signature on the POT screen, then submit. */
    private fun submitPot(receiving: ReceivingPackageActivity, name: String) {
        // Both the name and the signature are filled in; with no name, submit only shows a toast
        // (see corporatePinShipmentGetsNoInvoiceAndGoesBackHome).
        receiving.findViewById<EditText>(R.id.ed_name).setText(name)
        signOn(receiving, receiving.findViewById(R.id.signPreview))
        receiving.findViewById<View>(R.id.submitBtn).performClick()
        // The wait ends on success (the activity finishes) or on a non-empty alert, so a refusal
        // from the server shows up in the asserts rather than as a timeout.
        waitUntil { receiving.isFinishing || alert()?.message()?.isNotEmpty() == true }
    }

    /**
     * Full paid path: the revised weight makes the check flag PKG-1004, the POT screen offers a
     * payment method, and submission stores the new measurements, one invoice and one POT handover
     * before payment confirmation opens.
     */
    @Test
    fun receivesShipmentWithRevisedWeightAndGoesToCodPayment() {
        val receiving = openShipment("SHP-0002")
        val tabs = receiving.findViewById<TabLayout>(R.id.tabLayout)
        // The detail screen shows exactly these two tabs, in this order.
        assertEquals(listOf("Paket", "Detail"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The grand total before any edit; after the revision the stored invoice is 130000
        // instead.
        assertEquals("Rp 100.000", receiving.findViewById<TextView>(R.id.tx_grantotal_label).text.toString())

        // PKG-1004 weighs 12 kg, not 5; 50 x 30 x 30 cm is 12 kg volumetric
        assertEquals("12", editWeight(receiving, 0, "12", length = "50", note = "Kardus penyok"))
        // The raised weight no longer matches, so checkWeights ends on the mismatch alert, not on
        // the scan screen.
        checkWeights(receiving)
        // The newlines on both sides make PKG-1004 a whole bullet entry, not the prefix of a
        // longer code.
        assertTrue(alert()!!.message().contains("\n\u2022 PKG-1004\n"))
        // Accepting the mismatch moves on to the scan-validation screen and keeps the revised
        // weight.
        alert()!!.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { receiving.screen(ScanWeightValidationScreen.TAG) != null }

        val pot = scanLabels(receiving, "PKG-1004", "PKG-1005")
        // The payment block is visible because this shipment ends with an amount to pay; compare
        // the GONE cases in the next two tests.
        assertEquals(View.VISIBLE, pot.requireView().findViewById<View>(R.id.payment_method_layout).visibility)
        // Selection 1 picks the spinner's second entry before submitting.
        pot.requireView().findViewById<Spinner>(R.id.payment_method_input).setSelection(1)
        submitPot(receiving, "Dewi Anggraini")

        assertTrue(receiving.isFinishing)
        val store = server.store
        assertEquals("12", store.findPackage("PKG-1004")!!.weight)
        assertEquals("50", store.findPackage("PKG-1004")!!.length)
        assertEquals("Kardus penyok", store.findPackage("PKG-1004")!!.note)
        // single() also proves that exactly one invoice was written.
        assertEquals(130000, store.invoices.single().totalAmount)
        // Both scanned packages are recorded on the one POT handover.
        assertEquals(listOf("PKG-1004", "PKG-1005"), store.handovers.single { it.type == "POT" }.packages)
        // single() with no filter also proves that the POT handover is the only handover.
        assertEquals("Dewi Anggraini", store.handovers.single().receiver)
        assertTrue(store.handovers.single().signatureSize > 0)
        // nextStartedActivity returns the intent Robolectric recorded; the payment screen is not
        // actually launched.
        val payment = shadowOf(receiving).nextStartedActivity
        assertEquals(PaymentConfirmationActivity::class.java.name, payment.component!!.className)
        // The SHIPMENT extra is a JSON string turned back into the model with the app's own
        // converter; its amount must equal the invoice total.
        val model = LibraryApi.shared.convertToObject(payment.getStringExtra("SHIPMENT")!!, PaymentConfirmationModel::class.java)!!
        assertEquals("SHP-0002", model.shipmentCode)
        assertEquals(130000.0, model.amount, 0.0)
    }

    @Test
    fun unknownShipmentCodeShowsTheServerMessage() {
        // This opens home row 0 directly instead of using openShipment, because that helper would
        // wait for a detail screen that never comes.
        val receiving = openHomeRow(0) as ReceivingPackageActivity
        typeCode(receiving, "SHP-9999")
        waitUntil { alert() != null }
        assertEquals("Shipment SHP-9999 tidak ditemukan.", alert()!!.message())
        // The user stays on code entry: no detail screen is added and the activity keeps running.
        assertNull(receiving.screen(ShipmentDetailScreen.TAG))
        assertFalse(receiving.isFinishing)
    }

    /**
     * A check of the formula alone: 40 x 30 x 20 = 24000, and 24000 / 4000 = 6; 10 x 10 x 10 =
     * 1000, and 1000 / 4000 = 0.25, rounded up to 1; a zero side gives 0.
     */
    @Test
    fun volumetricValueIsLengthTimesWidthTimesHeightOver4000RoundedUp() {
        val formula = CalculationFormula()
        assertEquals(6, formula.getPackageVolumetricSize(40.0, 30.0, 20.0))
        assertEquals(1, formula.getPackageVolumetricSize(10.0, 10.0, 10.0))
        assertEquals(0, formula.getPackageVolumetricSize(0.0, 30.0, 20.0))
    }

    /**
     * Two mismatches are both listed. After Negative the user stays on the detail screen and sets
     * the weights to 5 and 1, which the check accepts, so no invoice is made and the payment block
     * stays hidden.
     */
    @Test
    fun theMismatchAlertListsEachPackageAndACorrectedMismatchMakesNoInvoice() {
        val receiving = openShipment("SHP-0002")
        editWeight(receiving, 0, "6")
        editWeight(receiving, 1, "2")
        checkWeights(receiving)
        // Both bullets appear in row order, PKG-1004 first.
        assertTrue(alert()!!.message().contains("\n\u2022 PKG-1004\n\u2022 PKG-1005"))
        // Negative closes the alert without moving on, so the rows can be edited again.
        alert()!!.press(DialogInterface.BUTTON_NEGATIVE)

        editWeight(receiving, 0, "5")
        editWeight(receiving, 1, "1")
        // There is no mismatch now, so checkWeights ends straight on the scan screen and no alert
        // needs pressing.
        checkWeights(receiving)
        val pot = scanLabels(receiving, "PKG-1004", "PKG-1005")
        assertEquals(View.GONE, pot.requireView().findViewById<View>(R.id.payment_method_layout).visibility)
        submitPot(receiving, "Dewi Anggraini")

        assertTrue(receiving.isFinishing)
        assertTrue(server.store.invoices.isEmpty())
        // Even with nothing to pay, this shipment still moves on to payment confirmation, unlike
        // SHP-0003 in the next test.
        assertEquals(PaymentConfirmationActivity::class.java.name, shadowOf(receiving).nextStartedActivity.component!!.className)
    }

    /**
     * For SHP-0003 the check ends on an alert that is accepted, and no payment block is offered. A
     * blank name is refused with a toast, and after a real submit no payment confirmation starts,
     * while the package is stored as received with weight 3.
     */
    @Test
    fun corporatePinShipmentGetsNoInvoiceAndGoesBackHome() {
        val receiving = openShipment("SHP-0003")
        editWeight(receiving, 0, "3")
        checkWeights(receiving)
        alert()!!.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { receiving.screen(ScanWeightValidationScreen.TAG) != null }
        val pot = scanLabels(receiving, "PKG-1006")
        assertEquals(View.GONE, pot.requireView().findViewById<View>(R.id.payment_method_layout).visibility)
        // Submitting with the name still empty is refused on the device with a toast, and the
        // activity stays open.
        receiving.findViewById<View>(R.id.submitBtn).performClick()
        assertEquals("Nama penerima belum diisi", lastToast())

        submitPot(receiving, "Andi")
        assertTrue(receiving.isFinishing)
        // nextStartedActivity may be null here, so the assertion passes whether nothing or some
        // other screen was started.
        assertNotEquals(PaymentConfirmationActivity::class.java.name, shadowOf(receiving).nextStartedActivity?.component?.className)
        assertTrue(server.store.invoices.isEmpty())
        assertEquals("3", server.store.findPackage("PKG-1006")!!.weight)
        assertEquals("received", server.store.findPackage("PKG-1006")!!.status)
    }

    /**
     * A scanned label survives a pause and resume. Submit is refused while any label is unscanned,
     * and a tap on a row whose code the server no longer knows shows an alert and leaves that
     * label unscanned.
     */
    @Test
    fun submitWaitsForEveryLabelAndARefusedLabelDoesNotCount() {
        val receiving = openShipment("SHP-0002")
        // The weights are left as loaded, so the check goes straight to the scan screen.
        checkWeights(receiving)
        cameraScan(receiving.screen(ScanWeightValidationScreen.TAG)!!.childFragmentManager, "PKG-1004")
        waitUntil { receiving.labelScanned("PKG-1004") }
        // Paused and resumed (screen off and on), the screen keeps the scan.
        val scan = receiving.screen(ScanWeightValidationScreen.TAG)!!
        // Capping the fragment at STARTED and then at RESUMED takes it through onPause and
        // onResume without destroying its view.
        listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED).forEach {
            receiving.supportFragmentManager.beginTransaction().setMaxLifecycle(scan, it).commitNow()
        }
        assertTrue(receiving.labelScanned("PKG-1004"))
        receiving.findViewById<View>(R.id.submitBtn).performClick()
        assertEquals("Masih ada label paket yang belum dipindai", lastToast())

        // the server no longer knows the label of PKG-1005
        server.store.findPackage("PKG-1005")!!.code = "PKG-1005-X"
        // Tapping row 1 starts a lookup that now fails with the not-found alert.
        receiving.labels().row(1).performClick()
        waitUntil { alert() != null }
        assertTrue(alert()!!.message().startsWith("Paket PKG-1005 tidak ditemukan."))
        alert()!!.press(DialogInterface.BUTTON_POSITIVE)
        // Clears the earlier toast, so the next assertion cannot pass on the text of the first
        // refusal.
        ShadowToast.reset()
        receiving.findViewById<View>(R.id.submitBtn).performClick()
        // Runs the work posted on the main thread, so any toast or screen change from submit has
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Masih ada label paket yang belum dipindai", lastToast())
        assertNull(receiving.screen(PotCustomerScreen.TAG))
    }

    /**
     * Neither body carries a usable message, and both map to the generic text instead of throwing.
     */
    @Test
    fun anEmptyOrHtmlErrorBodyStillGivesAMessage() {
        for (body in listOf("", "<html><body>502 Bad Gateway</body></html>"))
            // ResponseBody.create with a null media type builds a body that holds only the given
            // text.
            assertEquals("Something went wrong.", FailureParser.mapFailureToMessage(app, Failure.FailureRequest(ResponseBody.create(null, body))))
    }

    @Test
    fun dimensionsTypedInARowOrHalfTypedOnTheEditPageRecompute() {
        val receiving = openShipment("SHP-0002")
        // In the row itself: 50 x 30 x 30 cm is 12 kg volumetric; a decimal weight is taken too.
        val row = receiving.findViewById<RecyclerView>(R.id.list_package).row(0)
        // Each field is focused before its text is set, as when it is typed by hand.
        row.findViewById<EditText>(R.id.edLength).apply { requestFocus(); setText("50") }
        row.findViewById<EditText>(R.id.edWeight).apply { requestFocus(); setText("2.5") }
        // 50 x 30 x 30 = 45000, and 45000 / 4000 = 11.25, which rounds up to 12; the decimal
        // weight 2.5 does not stop the recompute.
        assertEquals("12", row.findViewById<EditText>(R.id.ed_volumetrik).text.toString())

        // On the edit page, a length typed so far as a lone decimal point counts as 0.
        row.findViewById<View>(R.id.cover_button).performClick()
        val edit = nextActivity(receiving)
        // The volumetric field must update to a number here rather than keep its old value or fail
        // on the unparseable text.
        edit.findViewById<EditText>(R.id.edLength).setText(".")
        assertEquals("0", edit.findViewById<EditText>(R.id.ed_volumetrik).text.toString())
    }

    /**
     * Validation results outlive activity recreation: the mismatch on PKG-1004 is dismissed, the
     * activity is recreated, and the stored receiving record lists exactly PKG-1004.
     */
    @Test
    fun aRecreatedDetailScreenKeepsTheValidationResults() {
        val receiving = openShipment("SHP-0002")
        editWeight(receiving, 0, "12")
        checkWeights(receiving)
        alert()!!.press(DialogInterface.BUTTON_NEGATIVE)
        receiving.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // A new repository with new data sources reads the record back, not objects held by the
        // recreated activity.
        val record = ReceivingRepoitoryImpl(ReceivingRemoteDataSourcesImpl(), ReceivingLocalDataSourcesImpl()).loadReceivingData()!!
        assertEquals(listOf("PKG-1004"), record.packagesValidation.map { it.code })
    }
}
