/*
 * Checks scan-down from home row 5. A scanned or typed code is sent, and on success the input is
 * cleared and a toast names the hub and the package count. On failure the server's message shows
 * in an alert and the code stays in the field for correction.
 */
package com.lanleza.android.scan

import android.widget.EditText
import com.lanleza.android.AppTest
import com.lanleza.android.R
import com.lanleza.android.modules.ScanDown.ScanDownActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Home row 5: scan packages or a container down at this hub (GET hub/shipment/scan-down/{code}). */
class ScanDownTest : AppTest() {

    @Test
    fun scanPackagesDownFromHome() {
        val act = openHomeRow(5) as ScanDownActivity
        val field = act.findViewById<EditText>(R.id.edInputCode)
        cameraScan(act.supportFragmentManager, "CTR-004")
        // A cleared field is the sign that the request succeeded, so the toast is read only after
        // it.
        waitUntil { field.text.isEmpty() }
        assertEquals("Scan down CTR-004 berhasil di Hub Jakarta (1 paket)", ShadowToast.getTextOfLatestToast())
        typeCode(act, "PKG-1008")
        waitUntil { field.text.isEmpty() }
        assertEquals("Scan down PKG-1008 berhasil di Hub Jakarta (1 paket)", ShadowToast.getTextOfLatestToast())
        // After both scans PKG-1007 is arrived and PKG-1008 sits in no container.
        assertEquals("arrived", server.store.findPackage("PKG-1007")!!.status)
        assertNull(server.store.findPackage("PKG-1008")!!.containerId)
    }

    @Test
    fun anUnknownCodeShowsTheServersMessageAndKeepsTheCode() {
        // This launches the screen directly rather than from home, so sign-in and camera
        // permission are set up by hand first.
        signIn()
        grantCamera()
        val act = launch(ScanDownActivity::class.java).get()
        typeCode(act, "PKG-9999")
        waitUntil { alert()?.isShowing == true }
        assertEquals("Paket PKG-9999 tidak ditemukan.\n• Paket PKG-9999 tidak ditemukan", alert()!!.message())
        assertEquals("PKG-9999", act.findViewById<EditText>(R.id.edInputCode).text.toString())
    }
}
