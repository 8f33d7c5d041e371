/*
 * Loads shipment transport (UFN) records from one of two endpoints, chosen by a stored task
 * status, and shows them in a sectioned list grouped by date, newest first. The list shows only
 * records with one status, picked from the isActiveUfn flag and the task status. Each assignment
 * to isActiveUfn updates the subtitle, clears the list and fetches again; onResume and the toolbar
 * switch button both work through it. All requests share the subs CompositeDisposable, which each
 * fetch clears first. A tapped record goes to a truck scan screen, or is posted on RxBus before
 * the screen is popped; a scanned code is held until the next fetch finishes and then looked up in
 * the results.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport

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
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter.UFNSectionedListAdapter
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.LoadingContainerToTruck.LoadingToTruckActivity
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.CallTransportActivity
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.networking.NetworkingApi

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Comparator

import kotlin.properties.Delegates

import org.jetbrains.anko.toast

class ListUfnLoadingTaskFragment: Fragment(), CustomToolbar, InfoMessageLayout, ActivityEventProtocol, ScanUFNProtocol, LoadToTruck {
  override fun didTapReloadBtn() {

  }

  companion object {
    fun newInstance(): Fragment {
      return ListUfnLoadingTaskFragment()
    }
    val TAG = ListUfnLoadingTaskFragment::class.java.simpleName
  }

  private var rviewAdapter: UFNSectionedListAdapter? = null
  private var screenNavigator: NavigationProtocol? = null
  /**
   * Created in onCreate, and only when the fragment has an activity; every fetch and delete shows
   * and hides it, so none may run before onCreate.
   */
  private lateinit var progress: PopupProgress

  /**
   * Holds every record from the latest response, before status filtering, so the scan lookup can
   * find codes the visible list hides; fetchUfnData empties it before each fetch.
   */
  private var ufnList: MutableList<ShipmentTransportModel> = mutableListOf()
  /**
   * An empty string means no scan is waiting to be matched.
   */
  private var ufnScanCode = ""
  private val subs = CompositeDisposable()
  var defaultStatusUfn = PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE
  /**
   * The observer runs on every assignment, even one that keeps the same value, so
   * refetchUfnData(isActiveUfn) still reloads. The initial true does not call it, and with no
   * activity attached nothing is fetched.
   */
  private var isActiveUfn: Boolean by Delegates.observable(true){
    _, _, newValue -> activity?.apply {
      findViewById<AppCompatTextView>(R.id.txSubtitleName).text = stringGet(if(newValue) R.string.str_unused_ufn else R.string.str_used_ufn)
      fetchUfnData()
    }
  }

  private val progressUFNLabel = "Sedang memuat data UFN"

  override fun onAttach(context: Context) {
    super.onAttach(context)

    if(context is LoadingToTruckActivity){
      LoadingToTruckActivity.traceContext()
    }

    // Only a host that implements NavigationProtocol sets this; when it stays null, didPressFAB
    // opens the UFN scan screen instead.
    if(context is NavigationProtocol){
      screenNavigator = context
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    activity?.apply {
      progress = PopupProgress(this)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.shipment_list_transport_layout, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    activity?.apply {
      setupToolbar()
      setupMessageInfoLayout()
      setupCollectionView()
      findViewById<FloatingActionButton>(R.id.floatingActionButton).click { didPressFAB() }
    }
  }

  override fun onResume() {
    super.onResume()

    Sout.thisContext(this::class.java)
    // Assigns the current flag back to itself only to trigger the observer, so returning from
    // another screen, such as the scan screen, reloads the list and then runs the scan lookup.
    refetchUfnData(isActiveUfn)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Pending requests would touch the gone view; onResume fetches the list again.
    subs.clear()
  }

  override fun didPressBackButton() {
    didTapToolbarBackButton()
  }

  fun didTapUfnItem(item: ShipmentTransportModel) {
    Sout.log("Shipment Transport", item)
    // Inside LoadingToTruckActivity a tap opens the truck scan step; in any other host the record
    // is returned through RxBus.
    if (activity is LoadingToTruckActivity) gotoScanTruck(item) else backToPOT(item)
    // Cleared so an earlier scan can't select a record on its own after the next fetch.
    resetScannedUfnCode()
  }

  fun deleteUfn(code: String){
    activity?.apply {
      progress.showProgress("Sedang menghapus...")
      // Only a non-null result brings the toast and the reload; a null result just hides the
      // progress popup.
      subs.add(NetworkingApi.shared.deleteUfn(ctx = this, code = code, failureHandler = {
        progress.hideProgress()
        showMessageInfo(true, it.message)
      }, completion = {
        progress.hideProgress()
        it?.let { ufn ->
          activity?.toast("UFN ${ufn.code} berhasil dihapus")
          fetchUfnData()
        }
      }))
    }
  }

  private fun didTapCancelUfnItem(code: String?) {
    activity?.apply {
      // A null code shows no confirmation dialog.
      code?.let {
        showAlertActionMessage(
          message = "Hapus UFN $it?",
          title = "Peringatan",
          positiveText = "Hapus",
          negativeText = "Batal",
          positiveAction = {
            deleteUfn(it)
          }
        )
      }
    }
  }

  /**
   * Only stores the code: the lookup runs in checkUfnCodeDidExistAfterScanning once the fetch
   * started by onResume completes.
   */
  override fun didFindUFNCode(code: String) {
    Sout.log("UFN Scan Delegate", "did scan! Code: ${code}")
    ufnScanCode = code
  }

  private fun didPressFAB() {
    // If screenNavigator is null, the Elvis operator falls back to the scan screen.
    screenNavigator?.gotoNextFragment(CreateTransportFragment(), CreateTransportFragment.TAG) ?: gotoScanUfn()
  }

  private fun gotoScanTruck(data: ShipmentTransportModel) {
    // In the inactive list nothing opens here, so in this host a tap only clears a pending scan
    // code.
    if(isActiveUfn){
      ScanTruckLoadingFragment().apply {
        setupUfn(data)
        this@ListUfnLoadingTaskFragment.gotoNextFragmentWithStacking(
          this,
          ScanTruckLoadingFragment.TAG,
          TAG,
          R.id.fragment_container_layout
        )
      }
    }
  }

  private fun backToPOT(shipmentTransportModel: ShipmentTransportModel) {
    // Subscribers to the "ufn_selected" tag receive the record; popping the screen then leaves the
    // list.
    RxBus.get().post("ufn_selected", Events.PopPot.UFNData(ufn = shipmentTransportModel))
    didTapToolbarBackButton()
  }
  private fun gotoCallTransport(item: ShipmentTransportModel) {
    Sout.log("Goto Call Transport Data", item)
    activity?.apply {
      Intent(this, CallTransportActivity::class.java).apply {
        putExtra("ufn", item)
        startActivity(this)
      }
    }
  }

  private fun setupContentPadding() {
    activity?.apply {
      findViewById<RelativeLayout>(R.id.top_space).layoutParams.height = getStatusBarHeight()
      findViewById<RelativeLayout>(R.id.bottom_space).layoutParams.height =
        if (hasNavBar(resources)) getNavBarHeight() else 0
    }
  }

  fun fetchUfnData(){
    // Emptied before the request so the scan lookup sees only the new response.
    ufnList.clear()
    // Same status check as the refresh button: 343 loads the loading list, any other the unloading one.
    if(PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE) fetchLoadingShipmentTransportCodes() else fetchUnloadingShipmentTransportCodes()
  }

  private fun resetScannedUfnCode() {
    ufnScanCode = ""
  }

  fun refetchUfnData(activeState: Boolean) {
    isActiveUfn = activeState
  }

  private fun checkUfnCodeDidExistAfterScanning() {
    // after fetching ufn data validate if ufn scanned is available on ufn list data
    Sout.log("After Scan UFN Code", "checkUFNScanCode: $ufnScanCode")
    activity?.apply {
      // Runs after both success and failure. Example: scanned "A1" with exactly one record coded
      // "A1" selects it; zero or two matches give the toast. Both paths clear the code, so each
      // scan is checked once.
      if (ufnScanCode.isNotEmpty()) {
        var filteredUfns = ufnList.filter { it.code == ufnScanCode }
        Sout.log("Filtered UFNs", filteredUfns.count())
        if(filteredUfns.isNotEmpty() && filteredUfns.count() == 1){
          backToPOT(filteredUfns[0])
          ufnScanCode = ""
        } else {
          toast("Ufn tidak ditemukan")
          ufnScanCode = ""
        }
      }
    }
  }

  private fun gotoScanUfn() {
    activity?.apply {
      ScanUFNFragment().apply {
        scanUFNDelegate = this@ListUfnLoadingTaskFragment
        this@ListUfnLoadingTaskFragment.gotoNextFragmentWithStacking(
          this,
          ScanUFNFragment.TAG,
          TAG,
          R.id.fragment_container_layout
        )
      }
    }
  }

  private fun setupCollectionView(){
    activity?.apply {
      rviewAdapter = UFNSectionedListAdapter(
        context = this,
        datasource = arrayListOf(),
        itemTap = {didTapUfnItem(it)},
        deleteAction = {didTapCancelUfnItem(it)}
      )

      findViewById<RecyclerView>(R.id.collectionView).apply {
          adapter = rviewAdapter
          setHasFixedSize(true)
          val horizontalSpacingDP = 26
          addItemDecoration(
            GridSpacingItemDecoration(
              1,
              horizontalSpacingDP,
              true
            )
          )
          layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
      }
    }
  }

  override fun setupToolbar() {
    activity?.apply {
      findViewById<AppCompatTextView>(R.id.txTitleName).text = "Unique Flight Number"

      findViewById<AppCompatImageButton>(R.id.backBtn).click { didTapToolbarBackButton() }

      setupActionButtons()
    }
  }

  private fun setupActionButtons(){
    activity?.apply {

      var layReverseStatus = inflateView(R.layout.action_history_layout, findViewById<LinearLayout>(R.id.actionButtonContainer)).apply {
        findViewById<AppCompatImageButton>(R.id.historyBtn).apply {
          setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_switch_white))
          click {
            // Flipping the flag runs the observer, which swaps the subtitle and reloads with the
            // other status.
            refetchUfnData(!isActiveUfn)
          }
        }
      }

      var layRefresh = inflateView(R.layout.action_history_layout, findViewById<LinearLayout>(R.id.actionButtonContainer)).apply {
        findViewById<AppCompatImageButton>(R.id.historyBtn).apply {
          setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_refresh))
          click {
            // Picks the endpoint with the same task status check as fetchUfnData.
            if(PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE){
              fetchLoadingShipmentTransportCodes()
            } else {
              fetchUnloadingShipmentTransportCodes()
            }
          }
        }
      }

      findViewById<LinearLayout>(R.id.actionButtonContainer).apply {
        // Insertion order puts refresh before the switch button in the container.
        addView(layRefresh)
        addView(layReverseStatus)
      }
    }
  }

  override fun didTapToolbarBackButton() {
    Sout.log("Back Button", "did tap")
    activity?.onBackPressed()
  }

  override fun setupMessageInfoLayout() {
    // requireView throws without a view; responses that could arrive after the view is destroyed
    // are disposed in onDestroyView.
    requireView().findViewById<TextView>(R.id.messageInfoTx).apply {
      text = ""
    }
    requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
    showMessageInfo(false)
  }

  override fun showMessageInfo(state: Boolean, message: String) {
    requireView().findViewById<TextView>(R.id.messageInfoTx).apply {
      text = message
    }

    // The warning panel and the list are never visible together: true shows the warning, false
    // shows the list.
    if (state) {
      requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
      requireView().findViewById<RecyclerView>(R.id.collectionView).gone()
    } else {
      requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
      requireView().findViewById<RecyclerView>(R.id.collectionView).visible()
    }
  }

  fun fetchLoadingShipmentTransportCodes() {
    activity?.apply{
      // Disposes any request still tracked in subs, so a slower earlier response can't overwrite
      // this one or touch the progress popup after it.
      subs.clear()

      // Failure also runs the scan lookup; with the list emptied beforehand, a pending scan then
      // ends in "not found".
      val onFailure: (MessageInfo) -> Unit = {
        progress.hideProgress()
        showMessageInfo(true, it.message)
        checkUfnCodeDidExistAfterScanning()
      }
      val onSuccess: (List<ShipmentTransportModel>) -> Unit = { items ->
        progress.hideProgress()
        handleUfnListData(items)
        checkUfnCodeDidExistAfterScanning()
      }

      // Shown before subscribing; both handlers hide it, so it is only dismissed when a response
      // comes back.
      progress.showProgress(progressUFNLabel)
      subs.add(
        LibraryApi.shared.showUfnLoading(
          ctx = this,
          failureHandler = onFailure,
          completion = onSuccess
        )
      )
    }
  }

  /**
   * Same flow as fetchLoadingShipmentTransportCodes, but it calls the unloading endpoint.
   */
  fun fetchUnloadingShipmentTransportCodes() {
    activity?.apply{
      subs.clear()

      val onFailure: (MessageInfo) -> Unit = {
        progress.hideProgress()
        showMessageInfo(true, it.message)
        checkUfnCodeDidExistAfterScanning()
      }
      val onSuccess: (List<ShipmentTransportModel>) -> Unit = { items ->
        progress.hideProgress()
        handleUfnListData(items)
        checkUfnCodeDidExistAfterScanning()
      }

      progress.showProgress(progressUFNLabel)
      subs.add(
        LibraryApi.shared.showUfnUnloading(
          ctx = this,
          failureHandler = onFailure,
          completion = onSuccess
        )
      )
    }
  }

  private fun handleUfnListData(items: List<ShipmentTransportModel>){
    activity?.apply {
      // Added before filtering, so the scan lookup searches every status.
      ufnList.addAll(items)

      // Under POP_TASK_CODE active means "booked" and inactive "used"; for any other task status
      // active means "used" and inactive "finish".
      var status = if(isActiveUfn) "used" else "finish"
      if(PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE){
        status = if(isActiveUfn) "booked" else "used"
      }

      // filter with ufn status
      var filteredlist = items.filter {
        it.status == status
      }

      // sort with descending order
      val sortedList = sortByDate(filteredlist)

      // With no match the adapter keeps its previous sections, but showMessageInfo hides the list
      // behind the empty-data message.
      if(filteredlist.isEmpty()){
        Sout.log("Filtered Data", "Empty")
        showMessageInfo(true, stringGet(R.string.message_empty_data))
      } else {
        showMessageInfo(false)
        rviewAdapter?.apply {
          swapData(sortedList)
        }
      }
    }
  }

  /**
   * Parses each date as yyyy-MM-dd into milliseconds, sorts them newest first, removes repeats,
   * and builds one section per day. Example: two records on one day and one on an earlier day give
   * two sections, the later day first with two records. A date string that can't be parsed throws
   * ParseException.
   */
  private fun sortByDate(filteredlist: List<ShipmentTransportModel>): List<SectionedShipmentTransportModel> {
    var sortedList: ArrayList<SectionedShipmentTransportModel> = arrayListOf()

    val list = arrayListOf<Long>()
    filteredlist.forEach({
      val date = SimpleDateFormat("yyyy-MM-dd").parse(it.date).time
      list.add(date)
    })

    list.sortWith(Comparator { lhs, rhs ->
      when {
        // Reversed comparison: a larger timestamp sorts first, so the newest day leads.
        lhs < rhs -> 1
        lhs > rhs -> -1
        else -> 0
      }
    })

    val fmt = SimpleDateFormat("yyyy-MM-dd")
    val fmtDefaultDate = SimpleDateFormat("dd/MM/yyyy")
    // distinct keeps the first of each equal value, so the descending order survives.
    val result = list.distinct().toList()
    result.forEach{
      val dateFormat = fmt.format(it)
      // The header uses dd/MM/yyyy, while matching below uses the yyyy-MM-dd form.
      val sectionedDate = fmtDefaultDate.format(it)

      // Matches on string equality, so a record joins a section only if its date text is exactly
      // the formatted yyyy-MM-dd value.
      val filteredData = filteredlist.filter {it.date == dateFormat}
      sortedList.add(SectionedShipmentTransportModel(sectionedDate, filteredData.toMutableList()))
    }

    return sortedList
  }

}
