/*
 * Hosts the call-transport flow for one shipment, read from the "ufn" intent extra together with
 * optional truck data. Assigning ufn rebuilds its display model, stores it through LibraryApi and
 * adds a scan fragment chosen by PrefHelper.pop_pod_task_status. Submitting asks for confirmation,
 * loads the scanned container ids for the ufn code, calls transport, then shows the returned code
 * as a barcode popup and saves a history entry. Back first pops the fragment back stack and warns
 * before leaving while scanning progress remains. RxBus registration, location updates and pending
 * requests are paired with the lifecycle callbacks that release them.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.model.CallIzzyTransportResult
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.modules.LoadingContainerToTruck.BarcodePopupDelegate
import com.lanleza.android.modules.LoadingContainerToTruck.CallTransportResultPopup
import com.lanleza.android.modules.LoadingContainerToTruck.FlightNumberFilterView
import com.lanleza.android.modules.LoadingContainerToTruck.HistoryCallTransportActivity
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.PopProtocol
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.PotToTransportFragment
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.UnloadingContainer.PotFromTransportFragment
import com.lanleza.android.modules.UnloadingContainer.ScanContainerUnloading
import com.lanleza.android.modules.UnloadingContainer.UnloadFromTruck
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.ProgressView
import com.lanleza.android.modules.view.adapters.BaseListAdapter
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.DateHelper
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.LocationHandler
import com.lanleza.android.utils.LocationHelper
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.networking.ApiRequestHandler

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

import kotlin.properties.Delegates

import org.jetbrains.anko.toast

class CallTransportActivity: AppCompatActivity(), BarcodePopupDelegate, NavigationProtocol, ActivityDecorationProtocol,
    PopProtocol,
    ProgressView, LoadToTruck, UnloadFromTruck {
    /**
     * Set by a child fragment through dispatchPopInputData; each call replaces the previous value.
     */
    private var popInput: PopInput? = null
    /**
     * Rebuilt by setupData on every assignment of ufn, so it always mirrors the current shipment's
     * id, code and containers.
     */
    var ufnDisplay: Ufn.UfnDisplay?= null
    /**
     * Filled from the "truck" extra in onCreate and stays null when that extra is absent.
     */
    var truckData: ScanTruckResponse.ScanTruckData?= null
    /**
     * Holds every callTransport request so onDestroy can dispose any still in flight.
     */
    private var subs = CompositeDisposable()
    private var progress: PopupProgress?= null
    private var locationHandler: LocationHandler?= null
    private var flightNumberVM = FlightNumberVM.instance
    private var filterData: FlightNumberVM.FilterInputData?= null
    private var adapter: BaseListAdapter?= null
    private var api = ApiRequestHandler.instance
    var scanContainerDelegate: ScanContainerCallTransportScreenProtocol?= null
    /**
     * Every assignment reruns setupData, including the fallback empty model in onCreate, and
     * setupData uses !! on containers, id and code, so a model missing any of them throws. The
     * initial delegate value does not trigger the observer.
     */
    internal var ufn: ShipmentTransportModel by Delegates.observable(ShipmentTransportModel()){
        _, _, _ ->
        setupData()
        shout("UFn data call transport activity", ufn)
    }

    /**
     * Read-only access to the current shipment for code outside this activity.
     */
    val updatedUfnData: ShipmentTransportModel
        get() = ufn

    /**
     * An empty string hides the subtitle view, and any other text shows it, so "" means hidden
     * rather than blank.
     */
    private var subtitleText: String by Delegates.observable(""){
        _, _, newValue ->
        findViewById<AppCompatTextView>(R.id.txSubtitleName).text = newValue
        if (newValue.isNotEmpty()){
            visible(findViewById<AppCompatTextView>(R.id.txSubtitleName))
        }else {
            gone(findViewById<AppCompatTextView>(R.id.txSubtitleName))
        }
    }

    override fun navBarTitle(text: String) {
    }

    override fun renameSubmitButtonTitle(title: String) {
    }

    private fun didTapBackButton() = onBackPressed()
    /**
     * True only while a PotToTransportFragment is registered under its tag in the fragment
     * manager.
     */
    private fun isPopScreenDidAppear(): Boolean =
        supportFragmentManager.findFragmentByTag(PotToTransportFragment.TAG) != null

    /**
     * Order matters: the layout is set before ufn is assigned, because the ufn observer commits a
     * fragment into R.id.container_layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sout.thisContext(javaClass)
        RxBus.get().register(this)
        progress = PopupProgress(this)

        locationHandler = LocationHandler(this).apply {
            initLocationCallback()
        }

        setContentView(R.layout.activity_pop_pod_transport)
        setupViews()

        // With no extras at all the activity toasts and finishes; with extras but no "ufn" it
        // continues with an empty model.
        intent?.extras?.apply {
            ufn = getParcelable("ufn") as ShipmentTransportModel? ?: ShipmentTransportModel()
            truckData = getParcelable("truck") as ScanTruckResponse.ScanTruckData?
            shout("truck data call transport", LibraryApi.shared.convertToJson(truckData))
            shout("UFN", LibraryApi.shared.convertToJson(ufn))
        } ?: run {
            toast(stringGet(R.string.message_invalid_data))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // forward the result to the fragment of the current pop/pod task

        Sout.log("", "onActivityResult")

        // POP_TASK_CODE routes to the pop fragment, and every other status, POD included, routes
        // to the pod fragment; nothing is forwarded if that fragment is not attached.
        val key = when(PrefHelper.pop_pod_task_status){
            Const.POP_TASK_CODE -> PotToTransportFragment.TAG
            else -> PotFromTransportFragment.TAG
        }

        supportFragmentManager.findFragmentByTag(key)?.also {
            it.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the location request code is handled; it re-runs the permission check so updates
        // can start once access is granted.
        when(requestCode){
            // location permission request
            Const.LOCATION_PERMISSION_REQUEST_CODE -> locationHandler?.checkingLocationPermission()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun checkLocationStatus(): Boolean = LocationHelper.checkLocationPermission(this)

    /**
     * System back goes through gotoPreviousFragment, so fragment popping and the unsaved-scan
     * warning apply to it as well.
     */
    override fun onBackPressed() = gotoPreviousFragment()
    override fun onStart() {
        super.onStart()

        // Checked on each start, so permission changes made while the activity was stopped are
        // picked up.
        locationHandler?.checkingLocationPermission()

    }

    override fun onResume() {
        super.onResume()

        // Updates start in onResume and stop in onStop, so they run only while the activity is
        // visible.
        locationHandler?.startLocationUpdates()

    }

    override fun onStop() {
        super.onStop()
        locationHandler?.stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Matches the register call in onCreate; without it the destroyed activity would stay
        // subscribed to filter events.
        RxBus.get().unregister(this)

        subs.clear()
    }

    override fun onDismissButtonTapped() = finish()

    override fun showProgress() {
        progress?.showProgress(stringGet(R.string.str_processing))
    }

    override fun hideProgress(){
        progress?.hideProgress()
    }

    /**
     * Each screen replaces the content of R.id.container and is pushed under its tag, so back
     * restores the previous one. The four animations cover enter, exit, pop-enter and pop-exit.
     */
    override fun gotoNextFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            addToBackStack(tag)
            replace(R.id.container, fragment, tag)
            commit()
        }
    }

    /**
     * Example: with one back-stack entry, back only pops it. With none, a null or empty
     * scanning-progress list leaves at once, and any saved scans first show a proceed/cancel
     * prompt.
     */
    override fun gotoPreviousFragment() {

        if (supportFragmentManager.backStackEntryCount > 0){
            supportFragmentManager.popBackStack()
        } else {
            val data = FlightNumberVM.instance.loadScanningProgressCallTransportData() ?: run {
                super.onBackPressed()
                return
            }

            if (data.isEmpty()) {
                super.onBackPressed()
            } else {
                showAlertActionMessage(
                    stringGet(R.string.message_scan_container_prompt),
                    stringGet(R.string.str_warning),
                    stringGet(R.string.str_proceed),
                    stringGet(R.string.str_cancel),
                    { super.onBackPressed() }
                )
            }
        }
    }

    override fun dispatchPopInputData(popInput: PopInput) {
        this.popInput = popInput
    }

    private fun getFragmentInstance(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    private fun gotoPopScreen(){
        PotToTransportFragment().apply {
            gotoNextFragment(this, PotToTransportFragment.TAG)
        }
    }

    /**
     * Example: a shipment with two containers yields a display model holding two id/code pairs in
     * the same order.
     */
    internal fun setupData(){
        val containers = mutableListOf<Ufn.ContainerDisplay>()

        ufn.containers!!.forEach {
            containers.add(Ufn.ContainerDisplay(it.id, it.code))
        }

        ufnDisplay = Ufn.UfnDisplay(
            ufn.id!!,
            ufn.code!!,
            containers
        )
        // The UFN is kept locally; its scanned containers are what the call sends.
        LibraryApi.shared.addNewUfnData(ufn)

        initScanContainerCallTransportScreen()
    }

    /**
     * The default is the call-transport scan screen; a POD task status swaps it for the unloading
     * scan screen built with the shipment id. Since the fragment is added only when its tag is
     * missing, reassigning ufn never stacks a duplicate, and the existing fragment keeps running.
     */
    private fun initScanContainerCallTransportScreen(){

        var fragment: Fragment = ScanContainerCallTransportScreen()
        var tag = ScanContainerCallTransportScreen.TAG

        if (PrefHelper.pop_pod_task_status == Const.POD_TASK_CODE) {
            fragment = ScanContainerUnloading.newInstance(ufn.id!!)
            tag = ScanContainerUnloading.TAG
        }

        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container_layout, fragment, tag)
                .commit()
        }

    }

    private fun setupViews() {

        configListviewAndAdapter()
        setupButtonActions()
        setupBarButtonView()
    }

    private fun setupBarButtonView() {

        val filterButton = inflateView(this, R.layout.action_filter_button_layout, findViewById<LinearLayout>(R.id.actionButtonContainer)).findViewById<View>(R.id.filterBtn)
        filterButton.click {
        }

        // The history button opens the call-transport history screen.
        val historyView = inflateView(this, R.layout.action_history_layout, findViewById<LinearLayout>(R.id.actionButtonContainer))
        historyView.findViewById<View>(R.id.historyBtn).click {
                Sout.log("History Button","Tapped")
                startActivity(Intent(this,HistoryCallTransportActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.actionButtonContainer).addView(historyView)

    }

    private fun setupButtonActions() {

        stringGet(if (PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE)
            R.string.str_pot_to_transport else R.string.str_pot_from_transport)
    }

    internal fun didTapSubmitButton(){
        showDiaogConfirmation()
    }

    /**
     * Only the positive choice submits; cancelling does nothing and leaves the scans in place.
     */
    private fun showDiaogConfirmation() {
        val message = stringGet(R.string.message_call_transport_confirmation)
        val title  = stringGet(R.string.str_call_transport)

        showAlertActionMessage(
            message = message,
            title = title,
            positiveText = stringGet(R.string.str_call),
            negativeText = stringGet(R.string.str_cancel),
            positiveAction = {
                submitScannedContainers()
            },
            negativeAction = {}
        )
    }

    private fun initNavigationView() {
        supportFragmentManager.beginTransaction()
            .add(R.id.nav_view_container,
                FlightNumberFilterView.newInstance(), FlightNumberFilterView.getTAG())
            .commit()
    }

    /**
     * With state false the message argument is ignored and the warning layout is just hidden.
     */
    private fun showWarningMessage(state: Boolean, message: String = "") = if (state) {
        findViewById<TextView>(R.id.messageInfoTx).text = message
        visible(findViewById<RelativeLayout>(R.id.warningLayout))
    } else gone(findViewById<RelativeLayout>(R.id.warningLayout))

    /**
     * Container ids come from the scanning progress stored under the shipment code. A null request
     * parameter means incomplete data and sends no request.
     */
    private fun submitScannedContainers() {

        val containerIds = LibraryApi.shared.loadScannedContainerIds(ufn.code!!)
        LibraryApi.shared.setupCallTransportParam(containerIds, ufn.id!!)?.also {
            progress?.showProgress()

            val request = LibraryApi.shared.callTransport(
                this,
                it, {
                // This callback receives an object with title and message and shows them in a
                // popup after hiding progress.
                progress?.hideProgress()

                showPopupMessage(it.title, it.message)

            }, {
                progress?.hideProgress()
                // The called containers leave the store, so a new call needs new scans.
                LibraryApi.shared.clearScanningProgress(ufn.code!!) {}

                // The response data drives two steps: a non-cancelable barcode popup for its code,
                // and a history entry with its id as text, its code, the current formatted date
                // and the logged-in user.
                it?.also { res ->
                    // to display qr code list containers have been called
                    res.data?.also { calledTransContainer ->
                        showBarcodePopup(calledTransContainer.code)
                    }

                    // save result to history for later if needed
                    res.data?.also { called ->
                        val user = LibraryApi.shared.fetchUserData()
                        val userCall = CallIzzyTransportResult.UserCalling(user.username, user.name)
                        val date = DateHelper.getInstance().formatCurrentDate(Calendar.getInstance())
                        val data = CallIzzyTransportResult.ShipmentData(called.id.toString(), called.code, date, userCall)
                        CallIzzyTransportResult.instance.addToCallTransportHistory(data, null)
                    }
                }

                // Falls back to "-" when the response or its message is null.
                toast(it?.message ?: "-")
            })

            // Kept so onDestroy can dispose the request if the activity closes first.
            subs.add(request)

        } ?: run {
            toast(stringGet(R.string.message_incomplete_data))
        }
    }

    /**
     * The popup cannot be cancelled by the user, and its delegate is this activity, so its dismiss
     * button calls onDismissButtonTapped and finishes the activity.
     */
    private fun showBarcodePopup(code: String) = CallTransportResultPopup.init(code).also { dialog ->
        dialog.isCancelable = false
        dialog.delegate = this@CallTransportActivity
    }.show(supportFragmentManager, CallTransportResultPopup.TAG)

    // Filter LOGIC
    private fun openDrawer(open: Boolean) {
    }

    /**
     * Turns the event's date, origin and destination into a FilterInputData and posts it back on
     * RxBus for other subscribers.
     */
    @Subscribe
    fun listenFilterData(event: FlightNumberVM.FilterInputEvent) {
        openDrawer(false)
        filterData = FlightNumberVM.FilterInputData(event.date, event.origin, event.destination)
        RxBus.get().post(filterData)
    }

    private fun configListviewAndAdapter() {
    }

}
