/*
 * Shows flight schedules chosen through a filter in a side drawer, and creates a transport for the
 * schedule the user taps. A filter event from RxBus is stored in filterData and drives
 * fetchFlightNumberData, whose result fills the SectionRviewAdapter. A tap event sends the stored
 * origin and destination, plus the schedule id, to creatingTransport, and then navigates back if
 * ids come back. Bus registration spans onCreate to onDestroy. onViewCreated wires the toolbar,
 * message layout, filter button, drawer and list in that order, and setupViews creates progress
 * there.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.modules.LoadingContainerToTruck.FlightNumberFilterView
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.modules.view.adapters.SectionRviewAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.visible

import io.reactivex.disposables.CompositeDisposable

class CreateTransportFragment : Fragment(), CustomToolbar,
    InfoMessageLayout, ActivityEventProtocol {

    /**
     * Only fetchData adds to this; clearing it before each fetch disposes any request still
     * running, so a late response for an older filter cannot refill the list.
     */
    private val subs = CompositeDisposable()
    /**
     * Stays null unless the host implements NavigationProtocol, in which case every
     * gotoPreviousFragment call here does nothing.
     */
    private var screenNavigator: NavigationProtocol ?= null
    private var rviewAdapter: SectionRviewAdapter ?= null
    /**
     * Null until the first filter event; fetchData (also reached through the reload button) and
     * createTransportRequest read it with !!, so they rely on a filter having been submitted
     * first.
     */
    private var filterData: FlightNumberVM.FilterInputData? =null

    /**
     * Assigned in setupViews, the last step of onViewCreated, so the progress helpers must not run
     * before the view is set up.
     */
    private lateinit var progress: PopupProgress

    /**
     * Default-tag subscriber. It closes the drawer, keeps date, origin and destination as the
     * current filter, and reloads the list with them.
     */
    @Subscribe
    fun listenFilterData(model: FlightNumberVM.FilterInputEvent) {
        openDrawer(false)
        filterData = FlightNumberVM.FilterInputData(model.date, model.origin, model.destination)
        fetchData()
    }

    /**
     * Delivered on the main thread, only for events posted under the "scheduleTapEvent" tag.
     */
    @Subscribe(tags = [Tag("scheduleTapEvent")], thread = EventThread.MAIN_THREAD)
    fun didTapScheduleItem(schedule: Events.ListItemTap.ScheduleFlightNumberEvent) {
        Sout.log("TAP", schedule.schedule)
        createTransportRequest(schedule)
    }

    private fun fetchData() {
        // Hides the list and the info message while the request runs.
        showProgress()
        subs.clear()
        val scheduleParam = FlightNumberVM.instance.generateFlightNumberParam(filterData!!)
        // The first callback handles failure and the second success; activity is forced non-null
        // here.
        LibraryApi.shared.fetchFlightNumberData(activity!!, scheduleParam, { message ->
            hideProgress()
            // Must follow hideProgress, because hideProgress hides the message layout again.
            showMessageInfo(true, message.message)
        }, { data ->
            hideProgress()
            // Reset before populate, so the list holds only this filter's results instead of
            // appending to the previous ones.
            rviewAdapter?.resetData()
            rviewAdapter?.populateData(data)
        }).apply { subs.add(this) }
    }

    private fun createTransportRequest(schedule: Events.ListItemTap.ScheduleFlightNumberEvent) {
        activity?.apply {
            progress.showProgress("Menyiapkan kode shipment transport")

            LibraryApi.shared.creatingTransport(this, filterData!!.origin,
                filterData!!.destination, schedule.schedule!!.id , { message ->
                progress.hideProgress()
                this.showPopupMessage(message = message.message)

            }, { ids ->
                progress.hideProgress()
                // Leaves the screen only when ids are returned; a null result just hides the
                // progress and keeps the list.
                if(ids!=null) {
                    screenNavigator?.gotoPreviousFragment()
                }
            })
        }
    }

    private fun initNavigationView() {
        // Adds the filter view only when no fragment with its tag exists, so recreating the view
        // does not stack a second copy in the drawer container.
        if(childFragmentManager.findFragmentByTag(FlightNumberFilterView.getTAG()) ==null){
            childFragmentManager.beginTransaction().add(R.id.nav_view_container, FlightNumberFilterView.newInstance(), FlightNumberFilterView.getTAG()).commit()
        }

        // Opens the drawer on first display, so a filter is chosen before any list is shown.
        requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(requireView().findViewById<NavigationView>(R.id.nav_view))
    }

    private fun setupBarButtonView() {
        activity?.apply {
            // The button goes into the activity's actionButtonContainer, not into this fragment's
            // layout. Its click toggles the drawer, which is looked up through the activity rather
            // than requireView.
            val customView = this.inflateView(R.layout.action_filter_button_layout, this.findViewById<LinearLayout>(R.id.actionButtonContainer))
            val filterBtn = customView.findViewById<AppCompatImageButton>(R.id.filterBtn)
            filterBtn.click {
                if(this.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(this.findViewById<NavigationView>(R.id.nav_view))) {
                    this.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(this.findViewById<NavigationView>(R.id.nav_view))
                } else {
                    this.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(this.findViewById<NavigationView>(R.id.nav_view))
                }
            }
            this.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(customView)

        }
    }

    /**
     * true opens the filter drawer and false closes it.
     */
    private fun openDrawer(state: Boolean) {
        if(state) {
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(requireView().findViewById<NavigationView>(R.id.nav_view))
        } else {
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(requireView().findViewById<NavigationView>(R.id.nav_view))
        }
    }

    private fun setupViews() {
        activity?.apply {
            progress = PopupProgress(this)

            rviewAdapter = SectionRviewAdapter(this, arrayListOf())

            // Vertical, non-reversed list backed by the adapter created above.
            this.findViewById<RecyclerView>(R.id.collectionView).apply {
                this.adapter = rviewAdapter
                this.setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@apply.context, LinearLayoutManager.VERTICAL, false)
            }
        }
    }

    override fun setupToolbar() {
        requireView().findViewById<AppCompatTextView>(R.id.txTitleName).text = "Buat Transport"
        requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
        requireView().findViewById<AppCompatImageButton>(R.id.backBtn).click {
                didTapToolbarBackButton()
        }
    }

    override fun didTapToolbarBackButton() {
        screenNavigator?.gotoPreviousFragment()
    }

    fun showProgress() {
        progress.showProgress()
        showMessageInfo(false)
        // Uses gone, so the list frees its space while loading; hideProgress below makes it
        // visible again.
        requireView().findViewById<RecyclerView>(R.id.collectionView).gone()
    }

    fun hideProgress() {
        progress.hideProgress()
        showMessageInfo(false)
        requireView().findViewById<RecyclerView>(R.id.collectionView).visible()
    }

    override fun setupMessageInfoLayout() {
        // Starts with blank, hidden text. Reload reruns fetchData with the current filter.
        requireView().findViewById<TextView>(R.id.messageInfoTx).text = ""
        showMessageInfo(false)
        requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).click {
            didTapReloadBtn()
        }
    }

    override fun showMessageInfo(state: Boolean, message: String) {
        // The text is replaced even when hiding; state only decides whether the text and reload
        // button are visible.
        requireView().findViewById<TextView>(R.id.messageInfoTx).text = message
        if (state) {
            requireView().findViewById<TextView>(R.id.messageInfoTx).visible()
            requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).visible()
        } else {
            requireView().findViewById<TextView>(R.id.messageInfoTx).gone()
            requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
        }
    }

    override fun didTapReloadBtn() {
        fetchData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationProtocol) {
            screenNavigator = context
        }

        // When hosted by ShipmentsTransportActivity, this fragment is handed to its activityEvent
        // field as the ActivityEventProtocol receiver.
        if (context is ShipmentsTransportActivity) {
            context.activityEvent = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy.
        RxBus.get().register(this)
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(this::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_transport_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupMessageInfoLayout()
        setupBarButtonView()
        initNavigationView()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any pending fetch before bus delivery stops.
        subs.clear()
        RxBus.get().unregister(this)
    }

    override fun didPressBackButton() {
        // Back first closes an open filter drawer; only when it is already closed does it navigate
        // to the previous fragment.
        if (requireView().findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(
                requireView().findViewById<NavigationView>(
                    R.id.nav_view
                )
            )
        ) {
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(requireView().findViewById<NavigationView>(R.id.nav_view))
        } else {
            screenNavigator?.gotoPreviousFragment()
        }
    }

    companion object {
        /**
         * The class's simple name, "CreateTransportFragment".
         */
        val TAG: String = CreateTransportFragment::class.java.simpleName
    }
}
