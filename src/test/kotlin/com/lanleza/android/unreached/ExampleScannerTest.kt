/*
 * Tests the example package scanner and the developer screen. Codes typed into ScanPackageActivity
 * update the last-scan text and the counter. The show-items button then switches to
 * ListPakcageFragment, which lists every scanned code. CobaActivity is opened with a package extra
 * and shows that package in PackageEditPage.
 */
package com.lanleza.android.unreached

import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.modules.ScanCamera.ExampleScanItemsForMultipleItemsFragment
import com.lanleza.android.modules.ScanCamera.ListPakcageFragment
import com.lanleza.android.modules.ScanCamera.ScanPackageActivity
import com.lanleza.android.modules._test.CobaActivity
import com.lanleza.android.modules.receiving.presentation.page.PackageEditPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.content.Intent
import com.lanleza.android.model.PackageVM
import org.junit.Test

/** Job 21: the example scanner keeps the scanned codes and lists them; the developer screen. */
class ExampleScannerTest : UnreachedTest() {

    @Test
    fun scannedCodesAreCountedAndListed() {
        val act = open(ScanPackageActivity::class.java)
        typeCode(act, "PKG-1001")
        typeCode(act, "PKG-1002")
        assertTrue(act.findViewById<AppCompatTextView>(R.id.tx_last_scan).text.endsWith("PKG-1002"))
        // After two scans the counter text shows a count of two.
        assertEquals("Show All (2)", act.findViewById<AppCompatTextView>(R.id.tx_items_counter).text.toString())
        act.tap(R.id.button_show_items)
        waitUntil { act.supportFragmentManager.findFragmentByTag(ListPakcageFragment.TAG)?.isResumed == true }
        // The scanner waits under the list, by its own tag.
        assertNull(act.supportFragmentManager.findFragmentByTag(ExampleScanItemsForMultipleItemsFragment.TAG)?.view)
        // The list holds one row for each scanned code.
        assertEquals(2, act.findViewById<RecyclerView>(R.id.rview).rows())
    }

    @Test
    fun developerScreenShowsPackageEditPage() {
        // The dimensions and weight are passed as strings; the weight field must show the weight
        // given here.
        val paket = PackageVM.PackageShipment("p1001", "PKG-1001", width = "20", height = "10", length = "30", weight = "2")
        // The package is passed under PackageEditPage.key_paket, the key the page reads it from.
        val act = open(CobaActivity::class.java, Intent(app, CobaActivity::class.java).putExtra(PackageEditPage.key_paket, paket))
        waitUntil { act.supportFragmentManager.findFragmentByTag(PackageEditPage.TAG)?.isResumed == true }
        assertEquals("2", act.findViewById<EditText>(R.id.edWeight).text.toString())
    }
}
