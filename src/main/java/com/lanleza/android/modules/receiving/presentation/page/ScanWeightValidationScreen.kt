/*
 * Drives the step where each package of a shipment must have its label scanned before the user
 * moves on. On every resume the package list is rebuilt from the cached receiving data, sorted,
 * shown, and written back to both PackageVM and the repository cache. A code from the scanner
 * delegate, or a tap on an unscanned row, goes to LibraryApi.scanItemLabel, and a returned item
 * marks every row with the same code and saves again. Submit checks that every row is marked, then
 * opens PotCustomerScreen with the shipment and palletListDidRevalidate. onAttach and onCreate
 * must run before onActivityCreated, and the adapter must exist before loadData runs in onResume.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.PackageShipment
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.PackageVM.ItemPackageScanLabel
import com.lanleza.android.modules.UnloadingContainer.ScanningProtocol
import com.lanleza.android.modules.receiving.data.datasources.ReceivingLocalDataSourcesImpl
import com.lanleza.android.modules.receiving.data.datasources.ReceivingRemoteDataSourcesImpl
import com.lanleza.android.modules.receiving.data.models.PackageShipmentValidated
import com.lanleza.android.modules.receiving.data.models.ReceivingPackageModel
import com.lanleza.android.modules.receiving.data.repositories.ReceivingRepoitoryImpl
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.validasiBerat.ValidasiBeratActivity
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.modules.view.InputCodeFragment
import com.lanleza.android.modules.view.InputCodeProtocol
import com.lanleza.android.modules.view.ScanCodeResultDelegate
import com.lanleza.android.modules.view.ScanFragment
import com.lanleza.android.modules.view.adapters.BaseManagedListAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible

import io.reactivex.disposables.CompositeDisposable

import java.util.LinkedList

import org.jetbrains.anko.toast

class ScanWeightValidationScreen: Fragment(), ScanCodeResultDelegate, InputCodeProtocol, InfoMessageLayout, ReceivingProcess {
    companion object {
        val TAG = ScanWeightValidationScreen::class.java.simpleName
        /**
         * Arguments start as an empty Bundle. The shipment arrives later through
         * updateShipmentData or from the host activity in onAttach.
         */
        fun newInstance(): ScanWeightValidationScreen{
            val screen = ScanWeightValidationScreen()
            screen.arguments = Bundle()
            return screen
        }
    }

    private var screenNavigator: NavigationProtocol? = null
    /**
     * Read by setupToolbarView for the subtitle and forwarded to PotCustomerScreen. A null
     * shipment shows an empty subtitle.
     */
    private var shipment: ScanShipmentVM.ScanShipment? = null
    /**
     * Field copy of the RecyclerView's adapter, set by setupListAndAdapter. getItemPackageData and
     * every list helper depend on it being set.
     */
    private var adapter: BaseManagedListAdapter? = null
    var scanDelegate: ScanningProtocol? = null
    /**
     * Nothing here reads it except proceedToPotCustomer, which passes it on unchanged.
     */
    var palletListDidRevalidate: List<PackageShipmentValidated>? = null
    /**
     * Holds the disposables of scan requests. onDestroyView clears it, which disposes requests
     * still pending when the view goes away.
     */
    private val subs = CompositeDisposable()
    private var progress: PopupProgress? = null
    /**
     * Assigned in onCreate, so loadData and saveScannedPackages can only run after that.
     */
    private lateinit var repository: ReceivingRepository

    fun updateShipmentData(shipment: ScanShipmentVM.ScanShipment?){
        this.shipment = shipment
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each field stays as it was when the host activity is not of that type. A shipment from
        // ValidasiBeratActivity replaces one set earlier through updateShipmentData.
        if (context is NavigationProtocol) this.screenNavigator = context
        if (context is ValidasiBeratActivity) this.shipment = context.shipment
        if (context is ReceivingPackageActivity) {
            ReceivingPackageActivity.traceContext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the scanned labels held in PackageVM. The loadData call in onResume then saves
        // the rebuilt list there again.
        PackageVM.instance.resetPackageLabelScanned()
        repository = ReceivingRepoitoryImpl(ReceivingRemoteDataSourcesImpl(), ReceivingLocalDataSourcesImpl())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Sout.thisContext(this::class.java)
        return inflater.inflate(R.layout.scan_weight_validation_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters. The toolbar reads the shipment set in onAttach, and the list and
        // adapter must exist before onResume calls loadData.
        progress = PopupProgress(activity!!)
        setupToolbarView()
        setupScanFragment()
        setupMessageInfoLayout()
        requireView().findViewById<FrameLayout>(R.id.input_code_container).gone()
        setupButtons()
        setupListAndAdapter()
        setupContentPadding()
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(this::class.java)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subs.clear()
    }

    private fun scanLabelRequest( code: String ){
        // A detached fragment shows no progress and sends no request.
        if ( activity != null ){
            val activity = activity!!
            progress?.showProgress()
            // The first callback hides the progress and shows a popup with the title and message
            // it receives. The second hides it and, for a non-null item, marks the matching rows.
            // The returned disposable is kept in subs.
            LibraryApi.shared.scanItemLabel(activity, code, {
                progress?.hideProgress()
                activity.showPopupMessage( it.title, it.message )
            }, {
                progress?.hideProgress()
                it?.apply {
                    markItem(this)
                }
            }).also {
                subs.add(it)
            }
        }
    }

    override fun setupMessageInfoLayout() {
        requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).click {
            didTapReloadBtn()
        }
        // Hides the warning when the screen is first set up.
        showMessageInfo(false)
    }

    override fun showMessageInfo(state: Boolean, message: String) {
        // The text is set even when hiding, so the layout keeps the last message.
        requireView().findViewById<TextView>(R.id.messageInfoTx).text = message
        if ( state ) requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
        else requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
    }

    private fun setupToolbarView(){
        activity?.apply {
            findViewById<AppCompatTextView>(R.id.txTitleName).text = stringGet(this, R.string.str_scan_package)
            findViewById<AppCompatTextView>(R.id.txSubtitleName).text = (shipment?.code?:"")
        }
    }

    private fun setupButtons(){
        requireView().findViewById<AppCompatButton>(R.id.submitBtn).click {
            didTapSubmitButton()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.backBtn).click {
            didTapBackButton()
        }
    }

    private fun setupListAndAdapter(){
        requireView().findViewById<RecyclerView>(R.id.listview).apply {
            layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            // Inside apply, adapter is the RecyclerView's own property and not this fragment's
            // field, which is why the field is read back below.
            adapter = BaseManagedListAdapter().apply {
                // A tap on a row goes to findAndMarkItem, which either requests a scan or unmarks
                // the row.
                itemTapScanLabel = { item, position ->
                    findAndMarkItem(item, position)
                }
            }
            addItemDecoration(
                DividerItemDecoration(
                    activity!!,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
        // The cast relies on the adapter assigned just above.
        adapter = requireView().findViewById<RecyclerView>(R.id.listview).adapter as BaseManagedListAdapter
    }

    override fun didTapReloadBtn() {
    }

    private fun setupInputCodeFragment() {
        val inputFragTag = InputCodeFragment.TAG
        if (checkExistingFragment(inputFragTag) == null) {
            val inputCodeFrag = InputCodeFragment().apply {
                delegate = this@ScanWeightValidationScreen
                this@ScanWeightValidationScreen.scanDelegate = setupScanProtocol()
            }
            childFragmentManager.beginTransaction()
                .add(R.id.container, inputCodeFrag, InputCodeFragment.TAG).commit()
        }
    }

    private fun checkExistingFragment(fragmentTag: String): Fragment? {
        return (childFragmentManager.findFragmentByTag(fragmentTag))
    }

    private fun setupScanFragment(){
        val scanFragTag = ScanFragment.TAG
        // The scanner is added only when the child manager holds none under this tag, so a
        // fragment restored by the manager is not added twice.
        if (checkExistingFragment(scanFragTag) == null){
            val scanFragment = ScanFragment.newInstance( this )
            childFragmentManager
                    .beginTransaction()
                    .add(R.id.scanFragContainer, scanFragment, ScanFragment.TAG)
                    .commit()
        }
    }

    private fun attachData( items: List<Any> ){
        // Every list written to the adapter is persisted at once.
        adapter?.swapData(items)
        saveScannedPackages()
    }

    private fun saveScannedPackages(){
        PackageVM.instance.savePackageLabelScanned( PackageVM.ManagedScannedPackages(
            getItemPackageData()
        ))
        // Without cached receiving data, only PackageVM is updated. Otherwise the cached package
        // list is replaced by the adapter rows, selections included, and saved.
        repository.loadReceivingData()?.let { cacheData ->
            cacheData.packages = getItemPackageData().map {
                ReceivingPackageModel().apply {
                    this.id = it.id
                    this.code = it.code
                    this.note = it.note
                    this.width = it.width
                    this.height = it.height
                    this.length = it.length
                    this.weight = it.weight
                    this.isSelected = it.isSelected
                }
            }
            repository.saveReceivingData(cacheData)
        }
    }

    private fun markItem( item: PackageShipment ){
        // Every row sharing the scanned code is marked. With no match nothing changes, but the
        // list is still saved.
        getItemPackageData().filter { it.code == item.code }.map {
            it.isSelected = true
            // The adapter gets a new label built from the updated row.
            ItemPackageScanLabel( it.id, it.code, it.width, it.height, it.length, it.weight, it.note, it.isSelected ).apply {
                adapter?.checkItem( this )
            }
        }
        saveScannedPackages()
    }

    private fun getItemPackageData(): LinkedList<ItemPackageScanLabel>{
        // Needs the adapter from setupListAndAdapter. A null adapter makes this cast throw.
        return adapter?.getAllData() as LinkedList<ItemPackageScanLabel>
    }

    private fun submitScannedPackages(){
        activity?.apply {
            // Any unmarked row keeps the user on this screen and shows a toast. A detached
            // fragment returns without navigating.
            if ( !validateCheckedItems() ){
                this.toast( stringGet( this, R.string.message_scan_label_incomplete ) )
                return
            }
        } ?: return
        proceedToPotCustomer()
    }

    private fun validateCheckedItems(): Boolean{
        // The return inside map leaves the method at the first unmarked row. An empty list counts
        // as complete.
        getItemPackageData().filter { it.isSelected == false }.map {
            return false
        }
        return true
    }

    private fun proceedToPotCustomer(){
        gotoNextFragmentWithStacking(
            this,
            PotCustomerScreen.newInstance().apply {
                updateShipmentData( this@ScanWeightValidationScreen.shipment )
                this.palletListDidRevalidate = this@ScanWeightValidationScreen.palletListDidRevalidate
            },
            PotCustomerScreen.TAG,
            TAG,
            R.id.fragment_container_layout
        )
    }

    /**
     * A typed code goes straight to the request. Unlike scanResult, it is not passed to
     * scanDelegate.
     */
    override fun didTapScanButton(code: String) {
        scanLabelRequest( code )
    }

    override fun scanResult(code: String) {
        Sout.log("Scan Kode", code)
        // scanDelegate hears of the code before the request, whatever the request's outcome.
        scanDelegate?.didScanCode( code )
        scanLabelRequest( code )
    }

    /**
     * A row is turned on only by a successful label scan (markItem), so a refused label stays
     * unscanned. Turning it off refreshes the row directly and saves nothing. The position
     * argument is not used.
     */
    private fun findAndMarkItem( item: ItemPackageScanLabel, position: Int ){
        // Each row sharing the tapped code is handled, so two unscanned rows with one code send
        // two requests.
        getItemPackageData()
            .filter { it.code == item.code }
            .map {
                if ( it.isSelected == false ) scanLabelRequest(item.code)
                else ItemPackageScanLabel(it.id, it.code, it.width, it.height, it.length, it.weight, it.note, false).apply {
                    it.isSelected = false
                    adapter?.checkItem( this )
                }
            }
    }

    private fun didTapSubmitButton(){
        submitScannedPackages()
    }

    private fun didTapBackButton(){
        activity?.onBackPressed()
    }

    private fun setupContentPadding(){
        activity?.apply {
            // The top spacer takes the status bar height. The bottom spacer takes the navigation
            // bar height when one exists, and 0 otherwise.
            this.findViewById<RelativeLayout>(R.id.top_space).layoutParams.height = this.getStatusBarHeight()
            this.findViewById<RelativeLayout>(R.id.bottom_space).layoutParams.height =  if (this.hasNavBar(this.resources)) this.getNavBarHeight() else 0
        }
    }

    private fun loadData(){
        // Throws if no receiving data is cached. Runs on every resume, so the list is rebuilt from
        // the cache with the selections saved there.
        repository.loadReceivingData()!!.packages.map {
            // Each cached package becomes a row with its saved selection. The sort parses the text
            // after the first dash as a number, so codes A-10, A-2, A-1 come out as A-1, A-2,
            // A-10, where a text sort would put A-10 second.
            ItemPackageScanLabel(
                it.id,
                it.code,
                it.width,
                it.height,
                it.length,
                it.weight,
                it.note,
                it.isSelected
            )
        // Order by the numeric part that follows the dash in the package code
        }.sortedBy { it.code.substringAfter("-").toInt() }.also {
            // This also saves the list back to both stores.
            attachData(it)
        }
    }
}
