/*
 * Tests calling a transport for the containers kept locally for a UFN, then finding that call
 * again in the history. start logs in, allows location and opens the call screen with the UFN and
 * truck extras. A camera scan adds a container, and submitting and confirming sends one call,
 * which server.store.transportCalls records. The resulting code must match on the popup, in the
 * saved history and on the history screen. After a call the UFN's stored containers are gone, so a
 * second submit is refused locally.
 */
package com.lanleza.android.unreached

import android.content.Intent
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.CallIzzyTransportResult
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.CallTransportResultPopup
import com.lanleza.android.modules.LoadingContainerToTruck.HistoryCallTransportActivity
import com.lanleza.android.modules.LoadingContainerToTruck.HistoryCallTransportFragment
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.CallTransportActivity
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ScanContainerCallTransportScreen
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PersistancyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 15: call a transport for the containers the local store holds for a UFN; its history. */
class CallTransportTest : UnreachedTest() {

    /**
     * The screen needs both extras; the cast to Parcelable selects that putExtra overload for the
     * UFN model.
     */
    private fun start(ufnId: String, ufnCode: String): CallTransportActivity {
        login()
        allowLocation()
        val intent = Intent(app, CallTransportActivity::class.java)
            .putExtra("ufn", ShipmentTransportModel(id = ufnId, code = ufnCode) as Parcelable)
            .putExtra("truck", ScanTruckResponse.ScanTruckData(1, "TRUCK-01"))
        return open(CallTransportActivity::class.java, intent)
    }

    @Test
    fun callsTransportForScannedContainersAndReopensItFromHistory() {
        val act = start("u1", "UFN-0001")
        val screen = act.supportFragmentManager.findFragmentByTag(ScanContainerCallTransportScreen.TAG) as ScanContainerCallTransportScreen
        cameraScan(screen.childFragmentManager, "CTR-001")
        // One scanned code gives one row; waiting for it makes sure the scan was stored before
        // submitting.
        waitUntil { act.findViewById<RecyclerView>(R.id.listview).rows() == 1 }

        act.tap(R.id.submitBtn)
        // Submitting asks for confirmation first, and press accepts it.
        alert()!!.press()
        waitUntil { act.supportFragmentManager.findFragmentByTag(CallTransportResultPopup.TAG) != null }
        // single fails unless exactly one call reached the server.
        val call = server.store.transportCalls.single()
        assertEquals(listOf("CTR-001"), call.containers)
        assertEquals("u1", call.ufnId)
        shadowIdle()
        val popup = act.supportFragmentManager.findFragmentByTag(CallTransportResultPopup.TAG)!!
        assertEquals(call.code, popup.requireView().findViewById<AppCompatTextView>(R.id.txCode).text.toString())
        // The same code must also be the first entry of the locally saved history.
        assertEquals(call.code, CallIzzyTransportResult.instance.loadCallTransportHistory()!!.calls[0].code)

        // The history button sits in the bar of the call screen.
        (act.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        val history = next(act) as HistoryCallTransportActivity
        val list = history.findViewById<RecyclerView>(R.id.listviewCommon)
        assertEquals(1, list.rows())
        // Tapping the history row shows the result popup again, this time in the history
        // fragment's child fragment manager instead of the activity's.
        list.tapRow(0)
        shadowIdle()
        val fragment = history.supportFragmentManager.findFragmentByTag(HistoryCallTransportFragment.TAG)!!
        val again = fragment.childFragmentManager.findFragmentByTag(CallTransportResultPopup.TAG)!!
        assertEquals(call.code, again.requireView().findViewById<AppCompatTextView>(R.id.txCode).text.toString())

        // The called containers are no longer stored: a second call with nothing scanned is refused.
        val reopened = open(CallTransportActivity::class.java, act.intent)
        reopened.tap(R.id.submitBtn)
        alert()!!.press()
        // With nothing stored and nothing scanned, the toast appears and the server count stays at
        // one.
        assertEquals(reopened.getString(R.string.message_incomplete_data), lastToast())
        assertEquals(1, server.store.transportCalls.size)
    }

    @Test
    fun callWithoutStoredContainersSendsNothing() {
        val act = start("u4", "UFN-0004")
        act.tap(R.id.submitBtn)
        alert()!!.press()
        // A UFN with no stored containers is refused before any request is sent.
        assertEquals(act.getString(R.string.message_incomplete_data), lastToast())
        assertTrue(server.store.transportCalls.isEmpty())
    }

    @Test
    fun aContainerRemovedFromOneUfnStaysInAnotherUfn() {
        // Both UFNs are saved with the same value as id and code, and the same container is added
        // to each; the empty lambda ignores the save callback.
        val store = PersistancyManager()
        listOf("UFN-0005", "UFN-0006").forEach { code ->
            store.saveUfnModelCode(ShipmentTransportModel(id = code, code = code)) {}
            LibraryApi.shared.addToCurrentContainerUfn(code, Ufn.ContainerDisplay("c7", "CTR-007"))
        }
        // Removal by UFN code changes only that UFN's list.
        LibraryApi.shared.removeUfnContainer("UFN-0005", Ufn.ContainerDisplay("c7", "CTR-007"))
        assertTrue(LibraryApi.shared.getContainerFromUfn("UFN-0005").isEmpty())
        assertEquals(listOf("CTR-007"), LibraryApi.shared.getContainerFromUfn("UFN-0006").map { it.code })
    }

    /**
     * Calls waitUntil with a condition that is already true; the tests call it before reading
     * views of fragments found by tag.
     */
    private fun shadowIdle() = waitUntil { true }
}
