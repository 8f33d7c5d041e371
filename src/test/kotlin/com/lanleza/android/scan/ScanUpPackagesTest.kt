/*
 * Checks scan-up of packages into a container. A container code on the container screen opens the
 * package screen, and each scanned package joins a list that is also kept in the app's stored
 * package list. Submit sends them: the screen finishes when all are accepted, and refused packages
 * come back with a reason. Back on the package screen asks only when something is scanned, and
 * confirming it empties the stored list for the next container. The helpers need act, set by
 * start() or from openHomeRow(1).
 */
package com.lanleza.android.scan

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.scanUp.ScanPackageContainer
import com.lanleza.android.modules.scanUp.ScanUpPackageActivity
import com.lanleza.android.modules.scanUp.ScanUpPackages
import com.lanleza.android.utils.LibraryApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Home row 1: scan a container, scan packages into its list, submit them (POST hub/shipment/scans-up). */
@Config(qualifiers = "w360dp-h760dp") // room for the rows under the camera
class ScanUpPackagesTest : AppTest() {

    /**
     * Every helper below reads this, so calling one before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var act: ScanUpPackageActivity

    private fun start() {
        signIn()
        grantCamera()
        act = launch(ScanUpPackageActivity::class.java).get()
    }

    /** Types the container code on the container screen; the package screen it opens. */
    private fun scanContainer(code: String): ScanUpPackages {
        waitUntil { screen(ScanPackageContainer.TAG) != null }
        // The code is typed into the container fragment's own view.
        typeCode(screen(ScanPackageContainer.TAG)!!.requireView(), code)
        waitUntil { screen(ScanUpPackages.TAG) != null }
        return screen(ScanUpPackages.TAG) as ScanUpPackages
    }

    /**
     * takeIf isResumed returns null for a fragment that is still attached but paused or leaving,
     * so waits key on the screen actually shown.
     */
    private fun screen(tag: String) = act.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }

    private fun rows(): List<View> {
        val list = act.findViewById<RecyclerView>(R.id.listview)
        // RecyclerView only creates children for rows that are laid out, so this wait, and the
        // taller screen in @Config, are needed before every row can be read as a child.
        waitUntil { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The codes in the stored package list, or null when loadPaket returns nothing.
     */
    private fun stored() = LibraryApi.shared.paketService.loadPaket()?.map { it.metadata.code }

    private fun submit() = act.findViewById<View>(R.id.submitBtn).performClick()

    @Test
    fun scanPackagesUpIntoAContainerFromHome() {
        act = openHomeRow(1) as ScanUpPackageActivity
        val packages = scanContainer("CTR-001")
        assertEquals("Kontainer: CTR-001", act.findViewById<TextView>(R.id.txSubtitleName).text.toString())
        cameraScan(packages.childFragmentManager, "PKG-1003")
        cameraScan(packages.childFragmentManager, "PKG-1011")
        // Newest scan first: PKG-1011 was scanned after PKG-1003, so it heads the list.
        assertEquals(listOf("PKG-1011", "PKG-1003"), rows().map { it.text(R.id.container_name_tx) })
        submit()
        waitUntil { act.isFinishing }
        assertEquals("Data proses scan up berhasil dikirimkan", ShadowToast.getTextOfLatestToast())
        // Both packages now belong to container c1 on the server, the one scanned as CTR-001.
        assertEquals("c1", server.store.findPackage("PKG-1003")!!.containerId)
        assertEquals("c1", server.store.findPackage("PKG-1011")!!.containerId)
    }

    @Test
    fun refusedPackagesComeBackForReviewWithTheReason() {
        start()
        val packages = scanContainer("CTR-001")
        cameraScan(packages.childFragmentManager, "PKG-1004")
        cameraScan(packages.childFragmentManager, "PKG-1011")
        submit()
        waitUntil { alert()?.isShowing == true }
        assertEquals("Ada beberapa paket yang bermasalah", alert()!!.message())
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val row = rows().single()
        assertEquals("PKG-1004", row.text(R.id.container_name_tx))
        assertEquals("Paket belum diterima di hub", row.text(R.id.container_warning_message_tx))
        assertFalse(act.isFinishing)
        assertEquals("c1", server.store.findPackage("PKG-1011")!!.containerId)

        // Left with the toolbar's back, the review does not come up again for the next container.
        packages.requireView().findViewById<View>(R.id.backBtn).performClick()
        // A package is still listed, so back asks first; confirming leaves for the container
        // screen.
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        scanContainer("CTR-002")
        // The alert from the earlier refusal does not come up again for the new container.
        assertFalse(alert()?.isShowing == true)
    }

    @Test
    fun aDuplicateIsIgnoredAndARowRemovableInTheStoredList() {
        start()
        val packages = scanContainer("CTR-001")
        // The second PKG-1003 is dropped, so the stored list holds each code once, newest first.
        listOf("PKG-1003", "PKG-1011", "PKG-1003").forEach { cameraScan(packages.childFragmentManager, it) }
        assertEquals(listOf("PKG-1011", "PKG-1003"), stored())
        // Removing row 0 drops PKG-1011 from both the rows and the stored list.
        rows()[0].findViewById<View>(R.id.remove_btn).performClick()
        assertEquals(listOf("PKG-1003"), rows().map { it.text(R.id.container_name_tx) })
        assertEquals(listOf("PKG-1003"), stored())
    }

    @Test
    fun toolbarBackAsksWhenPackagesAreScannedAndTheNextContainerStartsEmpty() {
        start()
        var packages = scanContainer("CTR-001")
        cameraScan(packages.childFragmentManager, "PKG-1003")
        packages.requireView().findViewById<View>(R.id.backBtn).performClick()
        assertEquals("Masih ada paket yang sudah dipindai. Tetap keluar?", alert()!!.message())
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        packages = scanContainer("CTR-002")
        assertEquals("Kontainer: CTR-002", act.findViewById<TextView>(R.id.txSubtitleName).text.toString())
        assertEquals(emptyList<View>(), rows())
        // The confirmed back cleared the stored list, so loadPaket gives null rather than an empty
        // list.
        assertNull(stored())
        // Nothing scanned: back leaves at once, and the next package screen stays open.
        packages.requireView().findViewById<View>(R.id.backBtn).performClick()
        packages = scanContainer("CTR-001")
        // Two seconds of main-looper time let any delayed close run; the screen must still be
        // resumed afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(packages.isResumed)
        assertTrue(rows().isEmpty())
    }

    @Test
    fun anUnknownContainerShowsTheServersMessage() {
        start()
        waitUntil { screen(ScanPackageContainer.TAG) != null }
        typeCode(screen(ScanPackageContainer.TAG)!!.requireView(), "CTR-999")
        waitUntil { alert()?.isShowing == true }
        assertEquals("Kontainer CTR-999 tidak ditemukan.", alert()!!.message())
        assertNull(act.supportFragmentManager.findFragmentByTag(ScanUpPackages.TAG))
    }
}
