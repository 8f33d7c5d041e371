/*
 * Drives the older loading and unloading wizards, the truck scan for unloading, the
 * incoming-container screen and UFN deletion under Robolectric, then checks the outcome in
 * `server.store`. Each test signs in with `login` and opens its screen with `open`, so the screen
 * is torn down after the test. Before touching a wizard step, a test waits until that step's
 * fragment, found by its tag, is resumed. `tapUfn` is the shared way into a wizard: it lays out
 * the nested UFN list and clicks one button on the row with the matching code.
 */
package com.lanleza.android.unreached

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ScanTruckLoadingFragment
import com.lanleza.android.modules.LoadingContainerToTruck.LoadingToTruckActivity
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.PotToTransportFragment
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ScanContainerCallTransportScreen
import com.lanleza.android.modules.UnloadingContainer.PotFromTransportFragment
import com.lanleza.android.modules.UnloadingContainer.ScanContainerUnloading
import com.lanleza.android.modules.UnloadingContainer.ScanIncomingContainerScreen
import com.lanleza.android.modules.UnloadingContainer.ScanTruckUnloadingFragment
import com.lanleza.android.modules.UnloadingContainer.UnloadingContainerActivity
import com.lanleza.android.modules.ScanDown.ScanDownActivity
import com.lanleza.android.modules.scanTruck.ScanTruckUnloadingActivity
import com.lanleza.android.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 17: the older loading and unloading wizards, unloading containers by id, deleting a UFN. */
class OlderWizardsTest : UnreachedTest() {

    /** Taps [button] on the row of UFN [code] in the sectioned UFN list. */
    private fun tapUfn(list: RecyclerView, code: String, button: Int) {
        // `tapRow` measures and lays the outer list out at 1080x4000, so its view holders exist
        // before they are looked up; it also clicks section 0.
        list.tapRow(0)
        for (s in 0 until list.rows()) {
            // Each section row holds its own inner list of UFN rows; the `!!` fails the test if a
            // section was not laid out within the 4000-pixel height.
            val inner = list.findViewHolderForAdapterPosition(s)!!.itemView.findViewById<RecyclerView>(R.id.rview_list)
            // The same layout step runs on the inner list, so its rows have view holders before
            // the loop reads them.
            inner.tapRow(0)
            for (r in 0 until inner.rows()) {
                val row = inner.findViewHolderForAdapterPosition(r)!!.itemView
                if (row.findViewById<android.widget.TextView>(R.id.txCode).text == code) {
                    // The button must be shown on that row, because `performClick` would still
                    // fire its listener on a hidden view.
                    assertEquals(View.VISIBLE, row.findViewById<View>(button).visibility)
                    row.findViewById<View>(button).performClick()
                    return
                }
            }
        }
        // Reached only when no row in any section carries that code.
        throw AssertionError("no row $code")
    }

    @Test
    fun loadingWizardHandsScannedContainersToTruck() {
        login()
        PrefHelper.pop_pod_task_status = 343
        val act = open(LoadingToTruckActivity::class.java)
        val fm = act.supportFragmentManager
        val ufns = act.findViewById<RecyclerView>(R.id.collectionView)
        // The UFN list fills only after the activity's load from the server, so the test waits for
        // at least one row.
        waitUntil { ufns.rows() > 0 }
        tapUfn(ufns, "UFN-0001", R.id.callButton)
        waitUntil { fm.findFragmentByTag(ScanTruckLoadingFragment.TAG)?.isResumed == true }

        // `TRUCK-01` is accepted, so the wizard moves on to the container scanning screen.
        typeCode(act, "TRUCK-01")
        waitUntil { fm.findFragmentByTag(ScanContainerCallTransportScreen.TAG)?.isResumed == true }
        val containers = fm.findFragmentByTag(ScanContainerCallTransportScreen.TAG)!!
        // Scans go through the container screen's child fragment manager. The test waits for the
        // row count after each scan, so the second scan does not race the first.
        cameraScan(containers.childFragmentManager, "CTR-001")
        waitUntil { act.findViewById<RecyclerView>(R.id.listview).rows() == 1 }
        cameraScan(containers.childFragmentManager, "CTR-002")
        waitUntil { act.findViewById<RecyclerView>(R.id.listview).rows() == 2 }
        act.tap(R.id.submitBtn)
        waitUntil { fm.findFragmentByTag(PotToTransportFragment.TAG)?.isResumed == true }

        // The first pair is a name and phone for the parcel side; the second is for the transport
        // side.
        fillHandOver(act, "Budi Santoso" to "081200000001", "Agus Salim" to "081300000001")
        act.tap(R.id.submitBtn)
        // SHP-0001 still has a package outside these containers: the officer goes on anyway.
        waitUntil { alert()?.isShowing == true }
        // Pressing the alert's button goes on despite the warning, after which the activity
        // finishes.
        alert()!!.press()
        waitUntil { act.isFinishing }
        val transport = server.store.transports.last()
        // The ids are expected with the latest scan first; `CTR-001` is `c1`, as the scan-up test
        // also relies on.
        assertEquals(listOf("c2", "c1"), transport.containerIds)
        assertEquals("used", server.store.ufn("UFN-0001")!!.status)
        // The truck now points at the transport just created.
        assertEquals(transport.id, server.store.truck("TRUCK-01")!!.transportId)
    }

    @Test
    fun truckNeedsExactlyOneDriver() {
        login()
        val act = open(LoadingToTruckActivity::class.java)
        val ufns = act.findViewById<RecyclerView>(R.id.collectionView)
        waitUntil { ufns.rows() > 0 }
        tapUfn(ufns, "UFN-0001", R.id.callButton)
        waitUntil { act.supportFragmentManager.findFragmentByTag(ScanTruckLoadingFragment.TAG)?.isResumed == true }
        // Per this test's name, `TRUCK-03` does not have exactly one driver, so an alert shows
        // instead of the next step.
        typeCode(act, "TRUCK-03")
        waitUntil { alert()?.isShowing == true }
        // The container screen is never added, so the wizard stays on the truck scan.
        assertNull(act.supportFragmentManager.findFragmentByTag(ScanContainerCallTransportScreen.TAG))
    }

    @Test
    fun unloadingWizardTakesContainersOffTruck() {
        login()
        PrefHelper.pop_pod_task_status = 344
        val act = open(UnloadingContainerActivity::class.java)
        val fm = act.supportFragmentManager
        val ufns = act.findViewById<RecyclerView>(R.id.collectionView)
        waitUntil { ufns.rows() > 0 }
        tapUfn(ufns, "UFN-0002", R.id.callButton)
        waitUntil { fm.findFragmentByTag(ScanTruckUnloadingFragment.TAG)?.isResumed == true }
        typeCode(act, "TRUCK-04")
        waitUntil { fm.findFragmentByTag(ScanContainerUnloading.TAG)?.isResumed == true }
        val containers = fm.findFragmentByTag(ScanContainerUnloading.TAG)!!
        cameraScan(containers.childFragmentManager, "CTR-004")
        waitUntil { act.findViewById<RecyclerView>(R.id.listview).rows() == 1 }
        cameraScan(containers.childFragmentManager, "CTR-005")
        waitUntil { act.findViewById<RecyclerView>(R.id.listview).rows() == 2 }
        act.tap(R.id.submitBtn)
        waitUntil { fm.findFragmentByTag(PotFromTransportFragment.TAG)?.isResumed == true }

        fillHandOver(act, "Budi Santoso" to "081200000001", "Dedi Kurnia" to "081300000005")
        act.tap(R.id.submitBtn)
        waitUntil { act.isFinishing }
        // Finishing closes transport `"1"` and the UFN, moves `CTR-004` to hub `"1"`, and frees
        // `TRUCK-04` of its transport.
        assertEquals("finish", server.store.transport("1")!!.status)
        assertEquals("finish", server.store.ufn("UFN-0002")!!.status)
        assertEquals("1", server.store.container("CTR-004")!!.hubId)
        assertNull(server.store.truck("TRUCK-04")!!.transportId)
    }

    @Test
    fun truckScanForUnloadingOpensUnloadingWizard() {
        login()
        val act = open(ScanTruckUnloadingActivity::class.java)
        typeCode(act, "TRUCK-04")
        waitUntil { act.isFinishing }
        // The scan activity finishes once it has started the unloading wizard;
        // `nextStartedActivity` takes that intent off the queue.
        assertEquals(UnloadingContainerActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun incomingContainersAreUnloadedByIdsOnly() {
        login()
        val act = open(UnloadingContainerActivity::class.java)
        // The incoming-container screen is put into the activity's fragment container directly,
        // not reached through the wizard steps.
        act.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_layout, ScanIncomingContainerScreen.newInstance(), ScanIncomingContainerScreen.TAG).commit()
        waitUntil { act.supportFragmentManager.findFragmentByTag(ScanIncomingContainerScreen.TAG)?.isResumed == true }
        val screen = act.supportFragmentManager.findFragmentByTag(ScanIncomingContainerScreen.TAG)!!
        cameraScan(screen.childFragmentManager, "CTR-003")
        val list = act.findViewById<RecyclerView>(R.id.listview)
        waitUntil { list.rows() == 1 }
        // A quick second tap on remove finds the row already going.
        list.row(0).findViewById<View>(R.id.remove_btn).run { performClick(); performClick() }
        // After the double tap the list ends at zero rows; the test waits for that.
        waitUntil { list.rows() == 0 }
        // The same container can be scanned again after removal and comes back as one row.
        cameraScan(screen.childFragmentManager, "CTR-003")
        waitUntil { list.rows() == 1 }
        act.tap(R.id.submitBtn)
        // By the time the alert shows, the store already holds the container as arrived at hub
        // `"1"`.
        waitUntil { alert()?.isShowing == true }
        val ct = server.store.container("CTR-003")!!
        assertEquals("arrived", ct.status)
        assertEquals("1", ct.hubId)
        // Then on to scanning the packages down.
        alert()!!.press()
        assertEquals(ScanDownActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun ufnWithoutContainersCanBeDeleted() {
        login()
        // The extra UFN is added before the activity opens, so the first list load already
        // includes it.
        server.store.ufns.add(backend.Ufn("u9", "UFN-0009", "2024-06-12", "sch1", "08:00", "1", "2", "booked"))
        val act = open(LoadingToTruckActivity::class.java)
        val ufns = act.findViewById<RecyclerView>(R.id.collectionView)
        waitUntil { ufns.rows() > 0 }
        tapUfn(ufns, "UFN-0009", R.id.cancel_button)
        // No wait comes before this press; it expects the confirm dialog to be up right after the
        // cancel click.
        alert()!!.press()
        // The test waits for both the store removal and the success toast, since either may come
        // first.
        waitUntil { server.store.ufn("UFN-0009") == null && lastToast() == "UFN UFN-0009 berhasil dihapus" }
        // Only the chosen UFN is deleted.
        assertTrue(server.store.ufn("UFN-0001") != null)
    }
}
