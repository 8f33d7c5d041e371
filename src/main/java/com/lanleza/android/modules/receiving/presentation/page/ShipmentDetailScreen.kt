/*
 * Shows one scanned shipment as a two-tab pager of its packages and its details, and sends those
 * packages to the server for weight validation. newInstance puts the shipment in the arguments,
 * and a freshly created screen then stores it in a new repository record. Setting up the view
 * reads the same argument to fill the code label, pager, tabs and buttons. The next button
 * confirms, sends the stored packages as JSON to checkWeight, and writes the returned note and
 * validated pallets back into the record. It then navigates, either directly or after a mismatch
 * alert.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.cores.models.ScanShipmentVM.ScanShipment
import com.lanleza.android.modules.receiving.data.models.PackageShipmentValidated
import com.lanleza.android.modules.receiving.data.models.ReceivingData
import com.lanleza.android.modules.receiving.data.repositories.ReceivingRepoitoryImpl
import com.lanleza.android.modules.receiving.data.datasources.ReceivingLocalDataSourcesImpl
import com.lanleza.android.modules.receiving.data.datasources.ReceivingRemoteDataSourcesImpl
import com.lanleza.android.modules.receiving.domain.entities.ReceivingEntity
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository
import com.lanleza.android.modules.receiving.domain.usecases.JsonItemPackage
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.validasiBerat.ShipmentDataScreen
import com.lanleza.android.modules.view.adapters.SwipeAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet

import io.reactivex.disposables.CompositeDisposable

class ShipmentDetailScreen : Fragment(), ReceivingProcess {

    private var screenNavigator: NavigationProtocol? = null
    private var shipment: ScanShipment? = null
    private var progress: PopupProgress? = null
    /**
     * Holds the checkWeight subscription. It is cleared in onDestroyView, so a late response is
     * not delivered to a screen whose views are gone.
     */
    private val subs = CompositeDisposable()
    private val repository: ReceivingRepository = ReceivingRepoitoryImpl(
            remoteDataSource = ReceivingRemoteDataSourcesImpl(),
            localDataSource = ReceivingLocalDataSourcesImpl())
    /**
     * Set by the latest checkWeight completion, and empty when the server sent no note.
     * handleValidationResult reads it to decide which message to show.
     */
    private var note = ""

    /**
     * Falls back to an empty ReceivingData when the repository has no record, so callers always
     * get an object to fill and save.
     */
    private fun getReceivingData(): ReceivingEntity {
        return repository.loadReceivingData() ?: ReceivingData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The navigator is kept only when the host activity implements NavigationProtocol;
        // otherwise it stays null.
        if (context is NavigationProtocol) {
            this.screenNavigator = context
        }
        if (context is ReceivingPackageActivity) {
            ReceivingPackageActivity.traceContext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new screen starts by resetting stored receiving data, so any packages, note or
        // validation results from an earlier shipment are discarded. A screen recreated from saved
        // state (e.g. on rotation) keeps the record.
        if (savedInstanceState == null) saveShipmentData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.shipment_detail_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are looked up through the activity, not through the fragment's own view, so the
        // ids must be unique among everything attached to the activity.
        activity?.let { activity ->

            progress = PopupProgress(activity)

            setupContentPadding()

            arguments?.let {
                val shipment = it.getParcelable<ScanShipment>(key_shipment)
                // Without a shipment argument, nothing is wired: the pager stays empty and the
                // next and back buttons do nothing.
                shipment?.let {
                    this.shipment = shipment
                    val shipmentCodeTx = activity.findViewById<AppCompatTextView>(R.id.shipmentCodeTx)
                    shipmentCodeTx.text = shipment.code

                    // The pager gets its adapter and pages first, so that setupTablayout can build
                    // the tabs from them.
                    setupViewPager(shipment)
                    setupTablayout()

                    val nextBtn = activity.findViewById<AppCompatButton>(R.id.nextBtn)
                    nextBtn.click { didTapNextButton() }

                    val backBtn = activity.findViewById<AppCompatImageButton>(R.id.backBtn)
                    backBtn.click { didTapBackButton() }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {

        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subs.clear()
    }

    /**
     * The weight check starts from the alert's action callback, so no request is sent until the
     * user answers the confirmation.
     */
    fun didTapNextButton() {
        activity?.let {
            it.showAlertActionMessage(
                    stringGet(it, R.string.message_confirm_weight_validation),
                    stringGet(it, R.string.str_info), stringGet(it, R.string.str_proceed),
                    stringGet(it, R.string.str_cancel), {
                requestCheckWeightValidation()
            })
        }
    }

    fun didTapBackButton() {
        activity?.let {
            it.onBackPressed()
        }
    }

    /**
     * Each stored package becomes a JsonItemPackage, passed positionally as id, height, weight,
     * length, width, note. Reordering those arguments would send swapped measurements.
     */
    private fun prepareJsonPackages(): String {
        val data = repository.loadReceivingData()
        // Throws if nothing is stored. saveShipmentData on create writes a record, which this
        // relies on.
        val packages = data!!.packages.map { pallet ->
            JsonItemPackage(
                    pallet.id,
                    pallet.height,
                    pallet.weight,
                    pallet.length,
                    pallet.width,
                    pallet.note)
        }
        return LibraryApi.shared.convertToJson(packages)
    }

    /**
     * The JSON is built before the progress popup opens, so an exception from prepareJsonPackages
     * leaves no popup behind. Both callbacks hide the popup. A null response saves an empty note
     * and stays on this screen, and so does a response with null pallets.
     */
    private fun requestCheckWeightValidation() {
        activity?.let {
            val packages = prepareJsonPackages()

            progress?.showProgress(stringGet(it, R.string.str_processing))
            subs.add(LibraryApi.shared.checkWeight(
                    ctx = it, packagesJson = packages,
                    failureHandler = { msg ->
                        progress?.hideProgress()
                        it.showPopupMessage(msg.title, msg.message)
                    },
                    completion = { res ->
                        progress?.hideProgress()
                        note = res?.note ?: ""
                        saveNote(note)
                        res?.pallets?.let { pallets ->
                            saveValidatedPackages(pallets)
                            // An empty pallet list means no weight mismatch, so the next screen
                            // opens at once with no pallets. For example, two returned pallets
                            // lead to the alert instead.
                            if (pallets.isEmpty()) {
                                gotoScanPackageWeightValidationScreen()
                            } else {
                                handleValidationResult(pallets)
                            }
                        }
                    }
            ))
        }
    }

    /**
     * Load, modify, save. If the repository returns no record, the note is silently not stored.
     */
    private fun saveNote(note: String) {
        val data = repository.loadReceivingData()
        data?.let {
            data.note = note
            repository.saveReceivingData(data)
        }
    }

    /**
     * Same load-modify-save pattern as saveNote. Because it reloads, it saves on top of the record
     * that already holds the note just written.
     */
    private fun saveValidatedPackages(pallets: List<PackageShipmentValidated>) {
        val data = repository.loadReceivingData()
        data?.let {
            data.packagesValidation = pallets
            repository.saveReceivingData(data)
        }
    }

    private fun handleValidationResult(res: List<PackageShipmentValidated>) {
        activity?.let {
            // Builds a fixed message followed by one bullet line per pallet code. Codes A1 and B2
            // give "• A1\n• B2\n" at the end.
            var message = StringBuilder().apply {
                append("Terdapat paket yang beratnya tidak sesuai. Apabila dilanjutkan maka sistem akan membuat invoice baru.")
                append("\n")
                append("\n Paket:")
                append("\n")
                res.forEach {
                    append("\u2022 ${it.code}\n")
                }
            }.toString()

            // A note returned by the server replaces the generated message
            if (note.isNotEmpty()) {
                message = note
            }

            it.showAlertActionMessage(message, "Validasi Berat", "Lanjutkan", "Batal", {
                gotoScanPackageWeightValidationScreen(res)
            })
        }
    }

    /**
     * The default empty list is what the no-mismatch path passes. The current shipment and the
     * pallets are set on the new screen before it is pushed onto the back stack under the two TAG
     * values.
     */
    private fun gotoScanPackageWeightValidationScreen(pallets: List<PackageShipmentValidated> = listOf()) {
        var screen = ScanWeightValidationScreen.newInstance()
        screen.palletListDidRevalidate = pallets
        screen.updateShipmentData(shipment)
        gotoNextFragmentWithStacking(this@ShipmentDetailScreen, screen, ScanWeightValidationScreen.TAG, TAG, R.id.fragment_container_layout)
    }

    // Layout

    private fun setupContentPadding() {
        activity?.let { activity ->
            val params = activity.findViewById<RelativeLayout>(R.id.top_space).layoutParams
            // The top spacer matches the status bar height. The bottom spacer matches the
            // navigation bar height, or is 0 when the device has no navigation bar.
            params.height = getStatusBarHeight(activity)

            val navParams = activity.findViewById<RelativeLayout>(R.id.bottom_space).layoutParams
            navParams.height = if (hasNavBar(activity, activity.resources)) getNavBarHeight(activity) else 0
        }
    }

    private fun setupTablayout() {
        activity?.let { activity ->
            val tabLayout = activity.findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.setupWithViewPager(activity.findViewById<ViewPager>(R.id.vpScreen))
            // Reselecting a tab forces the pager back to that tab's page. Selection and
            // unselection need no handling here, because setupWithViewPager already keeps tabs and
            // pages in step.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    tab?.let {
                        activity.findViewById<ViewPager>(R.id.vpScreen).currentItem = it.position
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabSelected(tab: TabLayout.Tab?) {}
            })
        }
    }

    /**
     * Clears any earlier record first, so a new screen never carries over packages, a note or
     * validation results. The `!!` requires the arguments that newInstance sets.
     */
    private fun saveShipmentData() {
        repository.resetReceivingData()
        val data = getReceivingData().apply {
            shipment = arguments!!.getParcelable<ScanShipmentVM.ScanShipment>(key_shipment)
        }
        repository.saveReceivingData(data)
    }

    private fun setupViewPager(shipment: ScanShipment) {
        activity?.let { activity ->
            val vpScreen = activity.findViewById<ViewPager>(R.id.vpScreen)
            // Pages are added through the child fragment manager, so this fragment owns the page
            // fragments.
            vpScreen.adapter = SwipeAdapter(childFragmentManager)
            // Keeps the tab indicator in step when the user swipes between pages.
            vpScreen.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(activity.findViewById<TabLayout>(R.id.tabLayout)))

            (activity.findViewById<ViewPager>(R.id.vpScreen).adapter as SwipeAdapter).apply {
                // Page order sets the tab order: packages at position 0, details at position 1.
                addFragment(ManagePackageScreen.newInstance(shipment), stringGet(activity, R.string.str_package))
                addFragment(ShipmentDataScreen.newInstance(shipment), stringGet(activity, R.string.str_details))
            }
        }
    }

    companion object {
        val TAG: String = ShipmentDetailScreen::class.java.simpleName
        const val key_shipment = "shipment"
        /**
         * The only way shown to create the screen with the shipment argument that onCreate and
         * onViewCreated both need.
         */
        fun newInstance(shipment: ScanShipment): ShipmentDetailScreen {
            var fragment = ShipmentDetailScreen()
            shout("shipment data receiving", LibraryApi.shared.convertToJson(shipment))
            val args = Bundle()
            // The shipment is read from this key both in onCreate and in onViewCreated.
            args.putParcelable(key_shipment, shipment)
            fragment.arguments = args
            return fragment
        }
    }
}
