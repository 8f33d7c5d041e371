/*
 * Opens the container scanner with a `task_code` extra and checks where a scanned code leads: task
 * 345 goes on to scanning packages up, task 346 to the container manager, and an unknown code
 * leaves the scanner open behind an alert. The last test launches the scan-up result screen with a
 * `ScanUpData` built in the test and reads its label and value rows.
 */
package com.lanleza.android.unreached

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.modules.scanUp.ScanUpPackages
import com.lanleza.android.modules.scanUp.ScanUpPaketActivity
import com.lanleza.android.modules.scanUp.ScanUpResultActivity
import com.lanleza.android.modules.view.containerManager.ContainerManagerActivity
import com.lanleza.android.modules.view.scanUp.ScanContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 19: a scanned container leads to scanning packages up into it, or to the container manager. */
class ScanContainerTest : UnreachedTest() {

    /**
     * Signs in, opens the scanner with the task, and enters the code; each caller does its own
     * waiting for the result.
     */
    private fun scanContainer(task: Int, code: String): ScanContainerActivity {
        login()
        val act = open(ScanContainerActivity::class.java, Intent(app, ScanContainerActivity::class.java).putExtra("task_code", task))
        typeCode(act, code)
        return act
    }

    @Test
    fun scanUpTaskScansPackagesIntoContainer() {
        val act = scanContainer(345, "CTR-001")
        waitUntil { act.isFinishing }
        // `next` launches the started activity with its own intent and registers it for teardown.
        val scanUp = next(act) as ScanUpPaketActivity
        val packages = scanUp.supportFragmentManager.findFragmentByTag(ScanUpPackages.TAG)!!
        cameraScan(packages.childFragmentManager, "PKG-1011")
        waitUntil { scanUp.findViewById<RecyclerView>(R.id.listview).rows() == 1 }
        scanUp.tap(R.id.submitBtn)
        waitUntil { scanUp.isFinishing }
        // The package now sits in `c1`, the id of `CTR-001`.
        assertEquals("c1", server.store.findPackage("PKG-1011")!!.containerId)
    }

    @Test
    fun containerManagerTaskOpensContainerManager() {
        val act = scanContainer(346, "CTR-001")
        // `peekNextStartedActivity` leaves the intent queued, so `next` can still take it on the
        // following line.
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val manager = next(act) as ContainerManagerActivity
        // The handed container opens its close dialog, as a container scanned there does.
        waitUntil { closeDialog(manager)?.isShowing == true }
        assertEquals("Kode CTR-001", closeDialog(manager)!!.findViewById<AppCompatTextView>(R.id.txCode).text.toString())
        closeDialog(manager)!!.findViewById<View>(R.id.closeContainerBtn).performClick()
        // The close button marks the container closed in the store.
        waitUntil { server.store.container("CTR-001")!!.flag == "close" }
    }

    @Test
    fun unknownContainerKeepsScanner() {
        val act = scanContainer(345, "CTR-999")
        waitUntil { alert()?.isShowing == true }
        // The scanner stays open on an unknown code.
        assertTrue(!act.isFinishing)
    }

    @Test
    fun scanUpResultShowsContainerHubAndRoute() {
        login()
        val data = ScanUpShipmentResponseData.ScanUpData("CTR-001",
            ScanUpShipmentResponseData.Container("CTR-001", "open"),
            ScanUpShipmentResponseData.Hub("hubs/2", "2", "HUB-SUB", "Hub Surabaya"),
            ScanUpShipmentResponseData.Route("JKT-SUB", "Jakarta - Surabaya"))
        val act = open(ScanUpResultActivity::class.java, Intent(app, ScanUpResultActivity::class.java).putExtra("data", data))
        val list = act.findViewById<RecyclerView>(R.id.listview)
        // Lays the result list out so its rows have view holders; this also clicks row 0.
        list.tapRow(0)
        val texts = (0 until list.rows()).flatMap { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            listOf(row.findViewById<TextView>(R.id.labelTx).text.toString(), row.findViewById<TextView>(R.id.valueTx).text.toString())
        }
        // Hub and route values are expected as name followed by code in brackets; on failure, the
        // message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(listOf("CTR-001", "Hub Surabaya(HUB-SUB)", "Jakarta - Surabaya(JKT-SUB)")))
    }
}
