/*
 * Tests booking a UFN for a flight schedule, along with the UFN lists of the transport screen.
 * openCreateTransport opens the list, waits for it to load and switches to the create fragment
 * through the floating button. pickDate and a city picked in CityListActivity fill the filter, and
 * its submit loads schedules into flightList. Tapping a section and then a schedule books the UFN
 * in server.store and returns to the loading task list. Further tests cover the unloading list, a
 * UFN code typed after recreation, and a filter submitted without a city.
 */
package com.lanleza.android.unreached

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.event.City
import com.lanleza.android.modules.LoadingContainerToTruck.CityListActivity
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.CreateTransportFragment
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ListUfnLoadingTaskFragment
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ScanUFNFragment
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ScanUFNProtocol
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ShipmentsTransportActivity
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter.UFNSectionedListAdapter
import com.lanleza.android.modules.view.adapters.BaseListAdapter
import com.lanleza.android.modules.view.adapters.SectionRviewAdapter
import com.lanleza.android.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Job 16: book a UFN for a flight schedule found by date and destination city. */
class CreateTransportTest : UnreachedTest() {

    private fun openCreateTransport(): ShipmentsTransportActivity {
        login()
        val act = open(ShipmentsTransportActivity::class.java)
        // Waits for the loaded list before the floating button is tapped.
        waitUntil { act.findViewById<RecyclerView>(R.id.collectionView).rows() > 0 }
        act.tap(R.id.floatingActionButton)
        waitUntil { act.supportFragmentManager.findFragmentByTag(CreateTransportFragment.TAG)?.isResumed == true }
        return act
    }

    /**
     * Looked up inside the create fragment's view, because the activity's list behind it uses the
     * same id.
     */
    private fun flightList(act: ShipmentsTransportActivity) = act.supportFragmentManager
        .findFragmentByTag(CreateTransportFragment.TAG)!!.requireView().findViewById<RecyclerView>(R.id.collectionView)

    /**
     * month is 1-based and converted for the date picker, which counts from 0, so month 6 passes
     * 5. The positive button applies the date, and idling lets the screen handle it.
     */
    private fun pickDate(act: ShipmentsTransportActivity, month: Int, day: Int) {
        act.tap(R.id.edDepartureBtn)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(2024, month - 1, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun booksUfnForTappedSchedule() {
        val act = openCreateTransport()
        pickDate(act, 6, 10)
        act.tap(R.id.edDestinationBtn)
        val cities = next(act) as CityListActivity
        val cityList = cities.findViewById<RecyclerView>(R.id.listviewCommon)
        waitUntil { cityList.rows() == 2 }
        // Two cities are listed; the row is found by name, so their order does not matter.
        cityList.tapRow((cityList.adapter as BaseListAdapter).dataSource.indexOfFirst { (it as City.CityResponseItem).name == "Surabaya" })
        // The city screen closes and its choice is written into the destination field.
        waitUntil { cities.isFinishing && act.findViewById<EditText>(R.id.ed_destination_city).text.toString() == "Surabaya" }
        act.tap(R.id.submitFilterBtn)

        val flights = flightList(act)
        waitUntil { flights.rows() == 1 }
        // A new filter replaces the schedules shown before.
        pickDate(act, 6, 11)
        act.tap(R.id.submitFilterBtn)
        waitUntil { flights.rows() == 1 && (flights.adapter as SectionRviewAdapter).datasource[0].route_schedule[0].id == "sch2" }
        // After its rows are bound again, the nested schedule list keeps exactly one item
        // decoration.
        assertEquals(1, flights.row(0).findViewById<RecyclerView>(R.id.rview_schedule).itemDecorationCount)

        flights.tapRow(0)
        // First the section row is tapped, then the first schedule inside it, which opens the
        // loading task list.
        flights.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rview_schedule).tapRow(0)
        waitUntil { act.supportFragmentManager.findFragmentByTag(ListUfnLoadingTaskFragment.TAG)?.isResumed == true }
        // The booking is checked on the server: the UFN for sch2 is booked and holds container c2.
        val ufn = server.store.ufns.single { it.scheduleId == "sch2" }
        assertEquals("booked", ufn.status)
        assertEquals(listOf("c2"), ufn.containerIds)
    }

    @Test
    fun unloadingTaskListsTheUfnsComingToThisHub() {
        // Set before login; with this value the list holds only UFN-0002, collected across all
        // sections.
        PrefHelper.pop_pod_task_status = 344
        login()
        val list = open(ShipmentsTransportActivity::class.java).findViewById<RecyclerView>(R.id.collectionView)
        waitUntil { list.rows() > 0 }
        assertEquals(listOf("UFN-0002"), (list.adapter as UFNSectionedListAdapter).datasource.flatMap { it.ufns.map { u -> u.code } })
    }

    @Test
    fun typedUfnCodeAfterRecreationThenBackToTheList() {
        login()
        val screen = launch(ShipmentsTransportActivity::class.java)
        // The scan fragment is added under the tag "scan", and the looper is idled so it is in
        // place before recreate.
        screen.get().gotoNextFragment(ScanUFNFragment(), "scan")
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        val act = screen.get()
        val codes = mutableListOf<String>()
        (act.supportFragmentManager.findFragmentByTag("scan") as ScanUFNFragment).scanUFNDelegate =
            object : ScanUFNProtocol { override fun didFindUFNCode(code: String) { codes.add(code) } }
        typeCode(act, "UFN-0001")
        assertEquals(listOf("UFN-0001"), codes)
        // The screen backs out to the list by itself.
        waitUntil { act.supportFragmentManager.findFragmentByTag(ListUfnLoadingTaskFragment.TAG)?.isResumed == true }
        // Moves the controller through pause, stop and destroy at the end.
        screen.pause().stop().destroy()
    }

    @Test
    fun filterWithoutCitySendsNothing() {
        val act = openCreateTransport()
        pickDate(act, 6, 10)
        act.tap(R.id.submitFilterBtn)
        // Without a city, the filter shows the empty-field toast and loads no schedules.
        assertEquals(act.getString(R.string.message_empty_data_field), lastToast())
        assertTrue(flightList(act).rows() == 0)
    }
}
