/*
 * Tests closing containers from the container manager, once by picking a hub and then a container
 * row, and once by typing a container code. Either a tap or a typed code opens the close dialog
 * for that container. Its close button sets the container's flag to close in server.store,
 * dismisses the dialog and returns to the hub list. For a container that is already closed, the
 * dialog only shows the status.
 */
package com.lanleza.android.unreached

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.HubVM
import com.lanleza.android.modules.view.adapters.BaseListAdapter
import com.lanleza.android.modules.view.containerManager.ContainerListScreen
import com.lanleza.android.modules.view.containerManager.ContainerManagerActivity
import com.lanleza.android.modules.view.containerManager.HubListScreen
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 18: the container manager lists hubs with open containers and closes a container. */
class ContainerManagerTest : UnreachedTest() {

    @Test
    fun closesContainerTappedInItsHubList() {
        login()
        val act = open(ContainerManagerActivity::class.java)
        val hubs = act.findViewById<RecyclerView>(R.id.listview)
        // Two hubs are expected. The row is chosen by code through the adapter's data source, so
        // the order of the hubs does not matter.
        waitUntil { hubs.rows() == 2 }
        hubs.tapRow((hubs.adapter as BaseListAdapter).dataSource.indexOfFirst { (it as HubVM.HubItem).code == "HUB-JKT" })
        waitUntil { act.supportFragmentManager.findFragmentByTag(ContainerListScreen.TAG)?.isResumed == true }
        // Looked up again after the container screen resumes, so the same id now finds that
        // screen's list.
        val containers = act.findViewById<RecyclerView>(R.id.listview)
        assertEquals(2, containers.rows())
        containers.tapRow(0)
        waitUntil { closeDialog(act)?.isShowing == true }
        val dialog = closeDialog(act)!!
        assertEquals("Kode CTR-001", dialog.findViewById<AppCompatTextView>(R.id.txCode).text.toString())
        dialog.findViewById<View>(R.id.closeContainerBtn).performClick()
        // Waits for both the server flag and the dialog's removal, so the toast below is read
        // after the close has finished.
        waitUntil { server.store.container("CTR-001")!!.flag == "close" && closeDialog(act) == null }
        assertEquals(act.getString(R.string.message_close_container_success), lastToast())
        // Back on the hub list.
        waitUntil { act.supportFragmentManager.findFragmentByTag(HubListScreen.TAG)?.isResumed == true }
    }

    @Test
    fun scannedContainerIsClosedOnlyWhileOpen() {
        login()
        val act = open(ContainerManagerActivity::class.java)
        // Back removes the hub list, which leaves the path where a code is typed.
        act.onBackPressed()
        waitUntil { act.supportFragmentManager.findFragmentByTag(HubListScreen.TAG) == null }
        typeCode(act, "CTR-007")
        waitUntil { closeDialog(act)?.isShowing == true }
        // Already closed: the status shows and there is nothing to close.
        closeDialog(act)!!.apply {
            assertEquals(View.VISIBLE, findViewById<View>(R.id.txFlagStatus).visibility)
            assertEquals(View.GONE, findViewById<View>(R.id.closeContainerBtn).visibility)
            findViewById<View>(R.id.dismissBtn).performClick()
        }
        waitUntil { closeDialog(act) == null }

        // CTR-002 is still open, so its dialog offers the close button.
        typeCode(act, "CTR-002")
        waitUntil { closeDialog(act)?.isShowing == true }
        closeDialog(act)!!.findViewById<View>(R.id.closeContainerBtn).performClick()
        waitUntil { server.store.container("CTR-002")!!.flag == "close" }
    }
}
