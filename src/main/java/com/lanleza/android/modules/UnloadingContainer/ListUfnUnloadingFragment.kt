/*
 * Shows the unloading UFN shipment transports as a list grouped by date, newest first. Each fetch
 * goes through LibraryApi, and the records are filtered by a status. That status is chosen from
 * the active/used toggle and the stored task status. The filtered records are grouped into
 * sections and handed to the sectioned adapter. Tapping an item either opens the truck scan screen
 * or posts the item on RxBus and pops back. A code reported by the scanner is held until the next
 * fetch finishes, then matched against the fetched records. Every request is tracked in one
 * CompositeDisposable, which each new fetch and onDestroyView clear.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.realm.SectionedShipmentTransportModel
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ScanUFNFragment
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ScanUFNProtocol
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter.UFNSectionedListAdapter
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.CallTransportActivity
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.networking.NetworkingApi

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.properties.Delegates

import org.jetbrains.anko.toast

class ListUfnUnloadingFragment: Fragment(), CustomToolbar, InfoMessageLayout, ActivityEventProtocol, ScanUFNProtocol, UnloadFromTruck {

    companion object {
        val TAG = ListUfnUnloadingFragment::class.java.simpleName
        fun newInstance(): Fragment {
            return ListUfnUnloadingFragment()
        }
    }

    private lateinit var progress: PopupProgress
    private var rviewAdapter: UFNSectionedListAdapter? = null
    private var screenNavigator: NavigationProtocol? = null

    /**
     * Holds every fetched record before the status filter, and the scanned-code lookup searches
     * it. fetchUfnData empties it before fetching; handleUfnListData appends to it.
     */
    private val ufnList: MutableList<ShipmentTransportModel> = mutableListOf()

    /**
     * An empty string means no scan is pending. didFindUFNCode sets it; the after-fetch check and
     * item taps reset it.
     */
    private var ufnScanCode: String = ""
    private val subs = CompositeDisposable()
    var defaultStatusUfn = PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE

    /**
     * Delegates.observable runs on every assignment, even of the same value. So each call to
     * refetchUfnData updates the subtitle and triggers a fresh fetch. Nothing happens while no
     * activity is attached.
     */
    internal var isActiveUfn: Boolean by Delegates.observable(true) { _, _, newValue ->
        this.activity ?.let {
            val tx = it.findViewById<AppCompatTextView>(R.id.txSubtitleName)
            tx.text = if (newValue) it.stringGet(R.string.str_unused_ufn) else it.stringGet(R.string.str_used_ufn)
            fetchUfnData()
        }
    }
        /**
         * Only refetchUfnData assigns it, which keeps all toggling and refreshing on the observer
         * path.
         */
        private set

    private val progressUFNLabel = "Sedang memuat data UFN"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UnloadingContainerActivity){
            UnloadingContainerActivity.traceContext()
        }
        // The navigator is captured only when the host activity implements NavigationProtocol;
        // otherwise it stays null.
        if (context is NavigationProtocol){
            screenNavigator = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fetch and delete paths call progress, so they rely on this having run with an
        // activity attached.
        this.activity ?.let { progress = PopupProgress(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shipment_list_transport_layout, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar, FAB and RecyclerView are looked up on the activity, not on this fragment's
        // view.
        this.activity ?.let {
            setupToolbar()
            setupMessageInfoLayout()
            setupCollectionView()

            val fab: FloatingActionButton = it.findViewById(R.id.floatingActionButton)
            fab.click { didPressFAB() }
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(this.javaClass)
        // Reassigning the current flag refetches through the observer. This also runs on return
        // from the scanner, so a pending scan code gets checked after that fetch.
        this.refetchUfnData(isActiveUfn)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing pending requests keeps their callbacks from touching views that no longer
        // exist.
        subs.clear()
    }

    override fun didPressBackButton() {
        didTapToolbarBackButton()
    }

    fun didTapUfnItem(item: ShipmentTransportModel){
        Sout.log("Shipment Transport", item)

        // Inside UnloadingContainerActivity a tap opens the truck scan; in any other host it
        // returns the item through RxBus. Either way any pending scan code is dropped.
        if (activity is UnloadingContainerActivity) gotoScanTruck(item) else this.backToPOT(item)
        resetScannedUfnCode()
    }

    fun deleteUfn(code: String) {
        activity ?.let {
            progress.showProgress("Sedang menghapus...")
            val api = NetworkingApi.shared
            // The first lambda handles failure and shows its message in the warning layout. The
            // second gets the deleted UFN, and only a non-null result toasts and reloads the list.
            val disposable = api.deleteUfn(it, code, { message ->
                progress.hideProgress()
                showMessageInfo(true, message.message)
            }, {
                progress.hideProgress()
                it ?.let { newUfn ->
                    activity ?.let { act -> act.toast("UFN ${newUfn.code} berhasil dihapus") }
                    fetchUfnData()
                }
            })
            subs.add(disposable)
        }
    }

    private fun didTapCancelUfnItem(code: String?) {
        activity ?.let { ctx ->
            code ?.let {
                ctx.showAlertActionMessage(
                    "Hapus UFN $code?",
                    "Peringatan",
                    "Hapus",
                    "Batal",
                    positiveAction = { deleteUfn(it) }
                )
            }
        }
    }

    override fun didFindUFNCode(code: String) {
        Sout.log("UFN Scan Delegate", "did scan! Code: $code")
        // Only stores the code. The match runs after the next fetch completes, which onResume
        // triggers when this fragment returns.
        ufnScanCode = code
    }

    private fun didPressFAB() {
        this.gotoScanUfn()
    }

    private fun backToPOT(data: ShipmentTransportModel) {
        // The event is posted before popping the back stack, so a listener registered under the
        // "ufn_selected" tag receives the record as this screen closes.
        RxBus.get().post("ufn_selected", Events.PopPot.UFNData(data))
        didTapToolbarBackButton()
    }

    private fun gotoScanTruck(data: ShipmentTransportModel) {
        // Taps in the used list do not navigate; only the active list opens the truck scan screen.
        if (isActiveUfn) {
            val nextFragment = ScanTruckUnloadingFragment().apply {
                setupUfn(data)
            }
            gotoNextFragmentWithStacking(
                this,
                nextFragment,
                ScanTruckUnloadingFragment.TAG,
                ListUfnUnloadingFragment.TAG,
                R.id.fragment_container_layout
            )
        }
    }

    private fun gotoCallTransport(data: ShipmentTransportModel) {
        Sout.log("Goto Call Transport Data", data)
        activity ?.let {
            val intent = Intent(it, CallTransportActivity::class.java)
            intent.putExtra("ufn", data)
            it.startActivity(intent)
        }
    }

    private fun setupContentPadding() {
        activity ?.let {
            val toolbar = it.findViewById<RelativeLayout>(R.id.top_space)
            toolbar.layoutParams.height =  it.getStatusBarHeight()

            val bottomView = it.findViewById<RelativeLayout>(R.id.bottom_space)
            bottomView.layoutParams.height = if (it.hasNavBar(it.resources)) it.getNavBarHeight() else 0
        }
    }

    internal fun fetchUfnData() {
        // Clearing first keeps records from the previous fetch out of the scanned-code lookup.
        ufnList.clear()

        this.fetchUnloadingShipmentTransportCodes()
    }

    private fun resetScannedUfnCode() {
        ufnScanCode = ""
    }

    internal fun refetchUfnData(activeState: Boolean) {
        isActiveUfn = activeState
    }

    private fun checkUfnCodeDidExistAfterScanning() {
        Sout.log("After Scan UFN Code", "checkUFNScanCode: " + ufnScanCode)
        activity ?.let {
            // Match rule: if the scanned code equals the code of exactly one fetched record, that
            // record is sent back as if tapped. Zero or several matches show a toast. The code is
            // cleared in both cases, so each scan is checked once. The search covers all statuses,
            // not only the records shown.
            val hasScannedCode = ufnScanCode.length > 0
            if (hasScannedCode) {
                val filteredData = ufnList.filter { ufn -> ufn.code == ufnScanCode }
                Sout.log("Filtered UFNs", filteredData.size)
                if (
                    filteredData.isNotEmpty() &&
                    filteredData.size == 1
                ) {
                    backToPOT(filteredData[0])
                    ufnScanCode = ""
                } else {
                    it.toast("Ufn tidak ditemukan")
                    ufnScanCode = ""
                }
            }
        }

    }

    private fun gotoScanUfn() {
        activity ?.let {
            // Registering this fragment as the delegate is how the scanned code reaches
            // didFindUFNCode.
            val nextFragment = ScanUFNFragment().apply { scanUFNDelegate = this@ListUfnUnloadingFragment }
            gotoNextFragmentWithStacking(this, nextFragment,
                ScanUFNFragment.TAG, ListUfnUnloadingFragment.TAG, R.id.fragment_container_layout)
        }
    }

    private fun setupCollectionView() {
        this.activity ?.let {
            // The adapter starts empty and is filled by swapData after each fetch. Its two
            // callbacks route item taps and cancel taps.
            rviewAdapter = UFNSectionedListAdapter(it, mutableListOf(), { data ->
                didTapUfnItem(data)
            }, { code -> didTapCancelUfnItem(code)})
            val rView = it.findViewById<RecyclerView>(R.id.collectionView)
            rView.adapter = rviewAdapter
            rView.setHasFixedSize(true)
            rView.addItemDecoration(GridSpacingItemDecoration(1, 26, true))
            rView.layoutManager = LinearLayoutManager(
                it,
                LinearLayoutManager.VERTICAL,
                false
            )
        }
    }

    override fun setupToolbar() {
        this.activity ?.let {
            val tx = it.findViewById<AppCompatTextView>(R.id.txTitleName)
            tx.text = "Unique Flight Number"

            val btn = it.findViewById<AppCompatImageButton>(R.id.backBtn)
            btn.click { didTapToolbarBackButton() }

            setupActionButtons()
        }
    }

    private fun setupActionButtons() {
        activity ?.let {
            // Both buttons inflate the same layout and reuse its historyBtn, changing only the
            // icon and click action.
            val actionVw = it.inflateView(R.layout.action_history_layout, it.findViewById(R.id.actionButtonContainer))
            val actionBtn = actionVw.findViewById<AppCompatImageButton>(R.id.historyBtn)
            actionBtn.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_action_switch_white))
            // Flipping the flag runs the observer, which relabels the subtitle and refetches for
            // the other status.
            actionBtn.click { refetchUfnData(!isActiveUfn) }

            val refreshVw = it.inflateView(R.layout.action_history_layout, it.findViewById(R.id.actionButtonContainer))
            val refreshBtn = refreshVw.findViewById<AppCompatImageButton>(R.id.historyBtn)
            refreshBtn.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_refresh))
            // This calls the fetch directly. Unlike fetchUfnData it does not empty ufnList and
            // does not change the toggle.
            refreshBtn.click { fetchUnloadingShipmentTransportCodes() }

            val actionButtonContainer = it.findViewById<LinearLayout>(R.id.actionButtonContainer)
            // Adding refresh first puts it before the switch button in the container.
            actionButtonContainer.addView(refreshVw)
            actionButtonContainer.addView(actionVw)
        }
    }

    override fun didTapToolbarBackButton() {
        Sout.log("Back Button", "did tap")
        activity ?.let {
            it.onBackPressed()
        }
    }

    override fun setupMessageInfoLayout() {
        // The reload button stays hidden and the list is shown until a fetch reports an error or
        // an empty result.
        val tx = requireView().findViewById<TextView>(R.id.messageInfoTx)
        tx.text = ""

        val btn = requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn)
        btn.gone()

        showMessageInfo(false)
    }

    override fun showMessageInfo(state: Boolean, message: String) {
        val tx = requireView().findViewById<TextView>(R.id.messageInfoTx)
        tx.text = message

        // The warning layout and the list are shown exclusively: true shows the message, false
        // shows the list.
        if (state) {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
            requireView().findViewById<RecyclerView>(R.id.collectionView).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
            requireView().findViewById<RecyclerView>(R.id.collectionView).visible()
        }
    }

    override fun didTapReloadBtn() {

    }

    internal fun fetchUnloadingShipmentTransportCodes() {
        activity ?.let {
            // Clearing here cancels any request still in flight, including a delete, before the
            // new one starts.
            subs.clear()
            progress.showProgress(progressUFNLabel)
            val disposable = LibraryApi.shared.showUfnUnloading(
                it,
                {
                    progress.hideProgress()
                    // The scan check runs after both failure and success, so a pending code is
                    // always consumed. After a failure it searches only what ufnList already
                    // holds.
                    showMessageInfo(true, message = it.message)
                    checkUfnCodeDidExistAfterScanning()
                },
                {
                    progress.hideProgress()
                    handleUfnListData(it)
                    checkUfnCodeDidExistAfterScanning()

                }
            )
            subs.add(disposable)
        }
    }

    private fun handleUfnListData(ufns: List<ShipmentTransportModel>) {
        this.activity ?.let { act ->
            ufnList.addAll(ufns)

            // Task status 343 lists booked/used UFNs instead of used/finished ones
            var statusTarget = if (isActiveUfn) "used" else "finish"
            if (PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE) {
               statusTarget = if(isActiveUfn) "booked" else "used"
            }

            val filteredArr = ufns.filter { ufn -> ufn.status == statusTarget }
            val dataArr: List<SectionedShipmentTransportModel?>? = sortByDate(filteredArr)

            // An empty filtered list shows the empty-data message and leaves the adapter's
            // previous data in place behind the warning.
            if (filteredArr.isNullOrEmpty()) {
                Sout.log("Filtered Data", "Empty")
                showMessageInfo(true, act.stringGet(R.string.message_empty_data))
            } else {
                showMessageInfo(false)

                // sortByDate always returns a non-null list, so the non-null assertion holds here.
                rviewAdapter?.swapData(dataArr!!.filterNotNull())
            }
        }
    }

    /**
     * Builds one section per distinct day. Each record's date string is parsed to milliseconds,
     * and the times are sorted descending and de-duplicated. Each time is formatted back to find
     * its records and to label the header in dd/MM/yyyy form. Example: two records on one day and
     * one on a later day give two sections, the later day first with one record.
     * SimpleDateFormat.parse throws on an unparseable date. Records are grouped by exact string
     * equality, so only dates written exactly as yyyy-MM-dd are collected.
     */
    private fun sortByDate(filteredlist: List<ShipmentTransportModel>): List<SectionedShipmentTransportModel?>? {
        val arr: MutableList<SectionedShipmentTransportModel?>? = mutableListOf()
        val dateSortedList: MutableList<Long> = mutableListOf()
        for (model in filteredlist) {
            val date: Date = SimpleDateFormat("yyyy-MM-dd").parse(model.date)
            dateSortedList.add(date.time)
        }
        // Newest date first
        dateSortedList.sortWith { u1, u2 ->
            when {
                // Returning 1 when the first time is smaller puts larger, that is later, times
                // first.
                u1 < u2 -> {
                    1
                }
                u1 > u2 -> {
                    -1
                }
                else -> {
                    0
                }
            }
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val sdf2 = SimpleDateFormat("dd/MM/yyyy")


        // distinct keeps one entry per day, so several records on the same day yield one section,
        // not repeated ones.
        for (time in dateSortedList.distinct()) {
            val modDate = sdf.format(time)
            val modDateString = sdf2.format(time)

            val dataList = filteredlist.filter { it.date == modDate }

            arr?.add(SectionedShipmentTransportModel(modDateString, dataList.toMutableList()))
        }

        return arr
    }
}
