/*
 * Drives PODCustomerActivity from Home row 6, which swaps fragments by tag: a shipment scan
 * screen, then a package screen whose list is picked by camera scan or tap, then a signing screen.
 * The private helpers find those fragments and the list rows. Each test types a shipment code,
 * picks packages, and checks one of three things: the toast and the handover stored on the server,
 * the dialogs that block a step, or the lists saved in PrefHelper. The last test calls
 * PODPackageVM.instance directly to check the submission form.
 */
package com.lanleza.android.podCustomer

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.model.PODPackageVM
import com.lanleza.android.modules.podCustomer.ManagePODPackageScreen
import com.lanleza.android.modules.podCustomer.PODCustomerActivity
import com.lanleza.android.modules.podCustomer.PODCustomerManageScanPackageScreen
import com.lanleza.android.modules.podCustomer.PODCustomerSigningScreen
import com.lanleza.android.modules.podCustomer.ScanShipmentPODCustomer
import com.lanleza.android.utils.PrefHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Home row 6: hand packages of a shipment to the customer, with the receiver's name and signature. */
class PodCustomerTest : AppTest() {

    /**
     * Returns only when two conditions hold: the package fragment is added, and its list has bound
     * row 0. The helpers below read rows by adapter position and would find none earlier.
     */
    private fun openShipment(code: String): PODCustomerActivity {
        val pod = openHomeRow(6) as PODCustomerActivity
        typeCode(pod, code)
        waitUntil { pod.screen(PODCustomerManageScanPackageScreen.TAG) != null }
        waitUntil { pod.rows().findViewHolderForAdapterPosition(0) != null }
        return pod
    }

    private fun PODCustomerActivity.rows() = findViewById<RecyclerView>(R.id.listview)

    /**
     * Camera scans go to the child fragment manager of the ManagePODPackageScreen nested inside
     * the package screen, not to the package screen itself.
     */
    private fun PODCustomerActivity.packagePage() =
        screen(PODCustomerManageScanPackageScreen.TAG)!!.childFragmentManager.fragments.first { it is ManagePODPackageScreen }

    private fun PODCustomerActivity.picked(position: Int) =
        rows().row(position).findViewById<CheckBox>(R.id.cbPallet).isChecked

    @Test
    fun deliversPickedPackagesWithSignatureFromHomeRow6() {
        val pod = openShipment("SHP-0005")
        // Row 0 is picked by scanning PKG-1009 and row 1 by a tap; the stored handover lists both
        // codes in that row order.
        cameraScan(pod.packagePage().childFragmentManager, "PKG-1009")
        pod.rows().row(1).performClick()
        waitUntil { pod.picked(0) && pod.picked(1) }
        pod.findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { pod.screen(PODCustomerSigningScreen.TAG) != null }

        pod.findViewById<EditText>(R.id.ed_name).setText("Lina Marlina")
        signOn(pod, pod.findViewById(R.id.signPreview))
        pod.findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { pod.isFinishing }

        assertEquals("POD berhasil dikirim", lastToast())
        // single fails the test unless the submit stored exactly one handover of type POD.
        val handover = server.store.handovers.single { it.type == "POD" }
        assertEquals(listOf("PKG-1009", "PKG-1010"), handover.packages)
        assertEquals("Lina Marlina", handover.receiver)
        assertEquals("delivered", server.store.shipment("SHP-0005")!!.status)
    }

    @Test
    fun unknownShipmentCodeIsRefused() {
        val pod = openHomeRow(6) as PODCustomerActivity
        typeCode(pod, "SHP-9999")
        waitUntil { alert() != null }
        assertEquals("Shipment SHP-9999 tidak ditemukan.", alert()!!.message())
        assertTrue(pod.screen(ScanShipmentPODCustomer.TAG) != null)
    }

    @Test
    fun aScanOrATapTogglesAndNextNeedsAPick() {
        val pod = openShipment("SHP-0005")
        cameraScan(pod.packagePage().childFragmentManager, "PKG-1009")
        pod.rows().row(1).performClick()
        pod.rows().row(1).performClick()
        // After two taps on row 1, each through a fresh row(1) lookup, that row must end unpicked
        // while the scanned row 0 stays picked.
        waitUntil { pod.picked(0) }
        assertFalse(pod.picked(1))
        // A second tap before the list is laid out again has no position yet and is let go.
        pod.rows().row(1).let { it.performClick(); it.performClick() }
        waitUntil { pod.picked(1) }
        pod.rows().row(1).performClick()
        waitUntil { !pod.picked(1) }

        // A second scan of a picked package unpicks it, as a second tap does.
        cameraScan(pod.packagePage().childFragmentManager, "PKG-1009")
        waitUntil { !pod.picked(0) }
        pod.findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { alert() != null }
        assertEquals("Silakan memilih paket terlebih dahulu", alert()!!.message())
    }

    @Test
    fun checkPodWarningsShowOnTheRows() {
        // Marks PKG-1010 on the server as already delivered to Lina before the shipment opens. The
        // check on submit then puts that receiver in row 1's warning, and the signing screen never
        // appears.
        server.store.findPackage("PKG-1010")!!.apply { status = "delivered"; receiver = "Lina" }
        val pod = openShipment("SHP-0005")
        pod.rows().row(1).performClick()
        pod.findViewById<View>(R.id.submitBtn).performClick()
        waitUntil { pod.rows().row(1).findViewById<TextView>(R.id.container_warning_message_tx).visibility == View.VISIBLE }
        assertEquals("Paket sudah diserahkan ke Lina", pod.rows().row(1).findViewById<TextView>(R.id.container_warning_message_tx).text)
        assertNull(pod.screen(PODCustomerSigningScreen.TAG))
    }

    @Test
    fun leavingPodKeepsScanUpsSavedListAndDropsItsOwn() {
        // Seeds the saved scan-up list with one selected package; leaving the POD screen must keep
        // this list while emptying paket_scan_up_pod.
        PrefHelper.paket_scan_up = """{"listPaket":[{"metadata":{"code":"PKG-1001"},"isSelected":true}]}"""
        val pod = openShipment("SHP-0005")
        pod.rows().row(0).performClick()
        waitUntil { pod.picked(0) }
        pod.onBackPressed()
        waitUntil { pod.screen(ScanShipmentPODCustomer.TAG) != null }

        assertTrue(PrefHelper.paket_scan_up.contains("PKG-1001"))
        assertEquals("", PrefHelper.paket_scan_up_pod)
    }

    @Test
    fun podSubmissionCarriesThePaidStatusAndTheScannedShipment() {
        openShipment("SHP-0005")
        val signature = File(app.cacheDir, "pod-sign.png").apply { writeBytes(byteArrayOf(1)) }
        val scanned = listOf(PODPackageVM.ItemPackageScanLabel("p9", "PKG-1009", "", "", "", ""))
        // Builds the submission form straight from the view model, using a one-byte signature
        // file; the non-null assertion fails if it returns null.
        val form = PODPackageVM.instance.setupPodDataSubmission("Lina Marlina", scanned, signature.path)!!
        // The paid status is sent as "1", and the shipment id is the one of SHP-0005, the shipment
        // opened above.
        assertEquals("1", text(form.paidStatusCode))
        assertEquals(server.store.shipment("SHP-0005")!!.id, text(form.shipmentId))
    }
}
