/*
 * Checks whole-container scan-up. A known container code finishes the screen with a success toast
 * and sets the container to scanned_up on the server. An unknown code shows the server's message,
 * and the screen stays open.
 */
package com.lanleza.android.scan

import com.lanleza.android.AppTest
import com.lanleza.android.modules.scanUp.ScanUpWithContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Home row 2: scan up a whole container (GET hub/shipment/scan-transport/{code}). */
class ScanUpWithContainerTest : AppTest() {

    @Test
    fun scanUpAsAContainerFromHome() {
        val act = openHomeRow(2) as ScanUpWithContainerActivity
        typeCode(act, "CTR-002")
        waitUntil { act.isFinishing }
        assertEquals("Scan up kontainer berhasil", ShadowToast.getTextOfLatestToast())
        assertEquals("scanned_up", server.store.container("CTR-002")!!.status)
    }

    @Test
    fun anUnknownContainerShowsTheServersMessageAndStays() {
        // This launches the screen directly, so sign-in and camera permission are set up first.
        signIn()
        grantCamera()
        val act = launch(ScanUpWithContainerActivity::class.java).get()
        typeCode(act, "CTR-999")
        waitUntil { alert()?.isShowing == true }
        assertEquals("Kontainer CTR-999 tidak ditemukan.", alert()!!.message())
        assertFalse(act.isFinishing)
    }
}
