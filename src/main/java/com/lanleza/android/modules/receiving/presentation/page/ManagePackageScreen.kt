/*
 * Shows the packages of a scanned shipment during weight validation and keeps them in sync with
 * stored state. The shipment arrives as a parcelable argument from newInstance. onViewCreated
 * wires a list adapter, and _attachData fills it sorted by package number. New, removed and
 * refreshed packages received over RxBus end in _savePackages, which copies the adapter's current
 * list into the shared ScanShipmentVM instance and into the receiving data held by the repository.
 * Editing relies on packagePositionDidSelect, which is set when a row is tapped and consumed when
 * the edit event comes back.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.event.ManagedPackageEvent
import com.lanleza.android.modules.receiving.data.datasources.ReceivingLocalDataSourcesImpl
import com.lanleza.android.modules.receiving.data.datasources.ReceivingRemoteDataSourcesImpl
import com.lanleza.android.modules.receiving.data.models.ReceivingPackageModel
import com.lanleza.android.modules.receiving.data.repositories.ReceivingRepoitoryImpl
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository
import com.lanleza.android.modules.receiving.presentation.navigation.ReceivingProcessNavigation
import com.lanleza.android.modules.validasiBerat.AddNewPaketPopup
import com.lanleza.android.modules.validasiBerat.adapter.PaketReceivingListAdapter
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.dpToPx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.stringGet
import org.jetbrains.anko.toast

class ManagePackageScreen : Fragment(), ReceivingProcess {

    /**
     * Created in onViewCreated and null before that, so the event handlers and _savePackages do
     * nothing while it is absent.
     */
    internal var _paketAdapter: PaketReceivingListAdapter? = null

    /**
     * Adapter row of the package sent to the edit page. -1 means no edit is pending, and
     * packageDidUpdate resets it after use.
     */
    private var packagePositionDidSelect = -1
    private lateinit var navigator: ReceivingProcessNavigation
    private lateinit var repository: ReceivingRepository


    companion object {
        val TAG: String = ManagePackageScreen::class.java.simpleName
        /**
         * Stores the shipment under the "shipment" key that onViewCreated reads back; without that
         * argument the list is never set up.
         */
        fun newInstance(shipment: ScanShipmentVM.ScanShipment): ManagePackageScreen {
            val screen = ManagePackageScreen()
            val arg = Bundle()
            arg.putParcelable("shipment", shipment)
            screen.arguments = arg
            return screen
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the @Subscribe handlers below. It is paired with unregister in onDestroy so
        // the bus stops calling into a destroyed fragment.
        RxBus.get().register(this)

        navigator = ReceivingProcessNavigation(activity!!)
        val remote = ReceivingRemoteDataSourcesImpl()
        val local = ReceivingLocalDataSourcesImpl()
        repository = ReceivingRepoitoryImpl(remote, local)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_manage_package_weight_validation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { screen ->
            val dataSource = listOf<PackageVM.PackageShipment>()
            // Tapping a row records its index for packageDidUpdate, then opens the edit page for
            // that item.
            _paketAdapter = PaketReceivingListAdapter(screen, dataSource, { item, i ->
                packagePositionDidSelect = i
                navigator.showEditPackagePage(item)
            })

            arguments?.getParcelable<ScanShipmentVM.ScanShipment>("shipment")?.let { scanShipment ->

                val _listPackage = screen.findViewById<RecyclerView>(R.id.list_package)

                val layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
                _listPackage.layoutManager = layoutManager
                _listPackage.adapter = _paketAdapter
                _listPackage.addItemDecoration(
                        GridSpacingItemDecoration(
                                1,
                                screen.dpToPx(16), true
                        )
                )

                val _addPaketBtn = screen.findViewById<FloatingActionButton>(R.id.addPaketBtn)
                _addPaketBtn.gone()

                screen.findViewById<FloatingActionButton>(R.id.addPaketBtn).click {
                    _showAddNewItemPopup(scanShipment)
                }
                _attachData(scanShipment)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * Copies the shipment's packages and shows them sorted. It then persists them through
     * _savePackages, which reads the list back from the adapter.
     */
    private fun _attachData(scanShipment: ScanShipmentVM.ScanShipment) {
        val packages = mutableListOf<PackageVM.PackageShipment>()

        scanShipment.packages.forEach { item ->
            packages.add(item)
        }

        _paketAdapter?.let { adapter ->

            // order by the number after the dash in the package code
            val packageSorted = packages.sortedBy { item ->
                item.code.substringAfter("-").toInt()
            }

            // The sort is numeric on the text after the first dash. For codes P-3 and P-12 the
            // keys are 3 and 12, so P-3 comes first, whereas plain string order would put P-12
            // first.
            adapter.swapData(packageSorted)
        }

        _savePackages()
    }

    private fun _showAddNewItemPopup(scanShipment: ScanShipmentVM.ScanShipment) {
        activity?.let { context ->
            val _dialog = AddNewPaketPopup.newInstance(scanShipment.id)
            // isCancelable false stops the back button and outside taps from dismissing the popup.
            _dialog.isCancelable = false
            _dialog.show(context.supportFragmentManager, AddNewPaketPopup.TAG)
        }
    }

    /**
     * Writes the adapter's list to the shared ScanShipmentVM as ManagedPackages. If the repository
     * returns receiving data, it also replaces that entity's packages with ReceivingPackageModel
     * copies holding id, code, note, size and weight, then saves it. With no receiving data, only
     * the first write happens.
     */
    private fun _savePackages() {

        _paketAdapter?.let {
            it.getDataSource()?.let { packages ->
                ScanShipmentVM.instance.saveManagedPackages(PackageVM.ManagedPackages(packages))

                // store the packages in the receiving data
                repository.loadReceivingData()?.let { receivingEntity ->
                    receivingEntity.packages = packages.map { mapShipment ->
                        val model = ReceivingPackageModel()
                        model.id = mapShipment.id
                        model.code = mapShipment.code
                        model.note = mapShipment.note
                        model.width = mapShipment.width
                        model.height = mapShipment.height
                        model.length = mapShipment.length
                        model.weight = mapShipment.weight
                        model
                    }
                    repository.saveReceivingData(receivingEntity)
                }
            }
        }
    }

    @Subscribe(tags = [Tag("EditPackageShipment")], thread = EventThread.MAIN_THREAD)
    fun packageDidUpdate(event: Events.EditPackageShipment) {
        // Replaces the row at the index stored when it was tapped, then clears the index so it is
        // not reused by a later event.
        _paketAdapter?.updateItem(event.packageShipment, packagePositionDidSelect)
        packagePositionDidSelect = -1
    }

    /**
     * Both packageShipment-tagged events only persist the current list; neither changes the
     * adapter's rows.
     */
    @Subscribe(tags = [Tag("packageShipment")], thread = EventThread.MAIN_THREAD)
    fun didRefreshData(event: Events.ItemEditing.RefreshPackageShipmentData) {
        _savePackages()
    }

    @Subscribe(tags = [Tag("packageShipment")], thread = EventThread.MAIN_THREAD)
    fun didRefreshDataSource(event: Events.ItemEditing.UpdateDataSource) {
        _savePackages()
    }

    @Subscribe
    fun listenNewPackage(event: PackageVM.NewPackageEvent) {
        // Builds the package from the event through PackageVM. In the addItem callback it scrolls
        // to the last row and saves, so the saved list includes the new package.
        activity?.let { screen ->
            screen.toast(screen.stringGet(R.string.new_paket_added))
            val newPackage = PackageVM.instance.generateNewPackage(event)

            _paketAdapter?.let { adapter ->
                adapter.addItem(newPackage) {
                    screen.findViewById<RecyclerView>(R.id.list_package).run {
                        scrollToPosition(_paketAdapter!!.itemCount - 1)
                        _savePackages()
                    }
                }
            }
        }
    }

    @Subscribe
    fun listenRemovedItem(event: ManagedPackageEvent) {
        // Logs the event as JSON, then saves the adapter's list as it now stands.
        Sout.log("TAG_Removed event", Gson().toJson(event))
        _savePackages()
    }
}
