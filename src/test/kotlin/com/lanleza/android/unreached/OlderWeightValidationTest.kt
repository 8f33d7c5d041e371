/*
 * Tests the older weight validation flow and the POD shipment scan. scanShipment logs in, types a
 * shipment code and waits until the scan screen starts another activity. The tests then open that
 * activity with next or read its intent, expecting ValidasiBeratActivity, payment confirmation or
 * PODCustomerActivity depending on the shipment. In ValidasiBeratActivity the add-package popup
 * sends a new package to server.store, and a WeightValidationFragment placed by hand leads on to
 * the label scan screen.
 */
package com.lanleza.android.unreached

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.lanleza.android.R
import com.lanleza.android.modules.Payment.PaymentConfirmationActivity
import com.lanleza.android.modules.podCustomer.PODCustomerActivity
import com.lanleza.android.modules.podCustomer.ShipmentScanActivityForPOD
import com.lanleza.android.modules.receiving.presentation.obsolette.ShipmentScanValidasiBeratActivity
import com.lanleza.android.modules.validasiBerat.AddNewPaketPopup
import com.lanleza.android.modules.receiving.presentation.page.ScanWeightValidationScreen
import com.lanleza.android.modules.receiving.presentation.page.WeightValidationFragment
import com.lanleza.android.modules.validasiBerat.ValidasiBeratActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 20: the older weight validation: scan a shipment, see it, add a package to it; the POD shipment scan. */
class OlderWeightValidationTest : UnreachedTest() {

    private fun scanShipment(code: String): ShipmentScanValidasiBeratActivity {
        login()
        val act = open(ShipmentScanValidasiBeratActivity::class.java)
        typeCode(act, code)
        // peekNextStartedActivity leaves the intent in place, so callers can still take it with
        // next or nextStartedActivity.
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        return act
    }

    @Test
    fun scannedShipmentGetsNewPackage() {
        val scanner = scanShipment("SHP-0001")
        val act = next(scanner) as ValidasiBeratActivity
        // The shipment code must reach the header of the validation screen.
        assertEquals("SHP-0001", act.findViewById<AppCompatTextView>(R.id.shipmentCodeTx).text.toString())
        act.tap(R.id.addPaketBtn)
        waitUntil { act.supportFragmentManager.findFragmentByTag(AddNewPaketPopup.TAG) != null }
        val popup = (act.supportFragmentManager.findFragmentByTag(AddNewPaketPopup.TAG) as DialogFragment).dialog!!
        // All five popup fields are filled before saving.
        listOf(R.id.ed_length to "30", R.id.ed_width to "20", R.id.ed_height to "10", R.id.ed_weight to "2", R.id.ed_note to "Baru")
            .forEach { (id, v) -> popup.findViewById<EditText>(id).setText(v) }
        popup.findViewById<View>(R.id.btn_save).performClick()
        // The save button gives way to the progress while the package is sent.
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.progressBar).visibility)
        // The popup fragment goes away once the package is sent. The server's last package for
        // SHP-0001 must carry the note and weight typed here.
        waitUntil { act.supportFragmentManager.findFragmentByTag(AddNewPaketPopup.TAG) == null }
        val added = server.store.shipment("SHP-0001")!!.packages.last()
        assertEquals("Baru", added.note)
        assertEquals("2", added.weight)
    }

    /** Nothing hosts WeightValidationFragment; here it stands where ShipmentDetailScreen does the same work. */
    @Test
    fun weightValidationPageChecksWeightsThenScansLabels() {
        val act = next(scanShipment("SHP-0001")) as ValidasiBeratActivity
        val fm = act.supportFragmentManager
        // The fragment receives the activity's shipment and replaces the content layout under its
        // own tag.
        fm.beginTransaction().replace(R.id.content_layout, WeightValidationFragment.newInstance(act.shipment!!), WeightValidationFragment.TAG).commit()
        waitUntil { fm.findFragmentByTag(WeightValidationFragment.TAG)?.isResumed == true }
        assertEquals("SHP-0001", act.findViewById<AppCompatTextView>(R.id.shipmentCodeTx).text.toString())
        // The next button moves on to the label scan screen.
        act.tap(R.id.nextBtn)
        waitUntil { fm.findFragmentByTag(ScanWeightValidationScreen.TAG)?.isResumed == true }
    }

    @Test
    fun unpaidCodShipmentGoesToPayment() {
        val act = scanShipment("SHP-0006")
        // For SHP-0006 the scan starts payment confirmation instead of the validation screen.
        assertEquals(PaymentConfirmationActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun validationWithoutShipmentCloses() {
        // Opened without extras, the activity finishes at once.
        val act = open(ValidasiBeratActivity::class.java)
        assertTrue(act.isFinishing)
        // Extras without the shipment entry close it as well.
        assertTrue(open(ValidasiBeratActivity::class.java, Intent(app, ValidasiBeratActivity::class.java).putExtra("code", "SHP-0001")).isFinishing)
    }

    @Test
    fun podShipmentScanOpensPodCustomer() {
        login()
        // Started by its name, as the system does: the manifest must declare it.
        val intent = Intent().setClassName(app, ShipmentScanActivityForPOD::class.java.name)
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        val act = open(ShipmentScanActivityForPOD::class.java, intent)
        typeCode(act, "SHP-0005")
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(act).nextStartedActivity
        assertEquals(PODCustomerActivity::class.java.name, next.component!!.className)
        // The started intent must carry the shipment extra.
        assertTrue(next.hasExtra("shipment"))
    }
}
