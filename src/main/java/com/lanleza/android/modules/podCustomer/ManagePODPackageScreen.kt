/*
 * Lets a user mark the packages of one shipment as picked, by scanning their codes or tapping list
 * items, and then move on to signing. newInstance puts the shipment into the fragment arguments,
 * and onCreate loads its packages into a PaketScanViewModel scoped to the activity. onViewCreated
 * embeds the scanner, wires up the list and the submit button, and then observes the view model's
 * LiveData. A scan and a tap both end in checkMarkPaket with the package code, and a true
 * isSuccess hands control to the parent screen for signing.
 */
package com.lanleza.android.modules.podCustomer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.blueprints.PODCustomerProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.PODPackageVM
import com.lanleza.android.model.Paket
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.modules.podCustomer.ListAdapter.PickPaketListAdapter
import com.lanleza.android.modules.view.ScanCodeResultDelegate
import com.lanleza.android.modules.view.ScanFragment
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.ctx
import com.lanleza.android.utils.extension.dpToPx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.showAlertMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.viewModels.PaketScanViewModel

class ManagePODPackageScreen : Fragment(), ScanCodeResultDelegate, PODCustomerProcess {
    companion object {
        /**
         * The shipment is stored as a parcelable under the "shipment" key, which initShipmentData
         * reads back; keeping it in the arguments lets it survive fragment recreation.
         */
        fun newInstance(shipment: ScanShipmentVM.ScanShipment) : ManagePODPackageScreen {
            val screen = ManagePODPackageScreen()
            val arg = Bundle()

            arg.putParcelable("shipment",shipment)
            screen.arguments = arg

            return screen
        }

        val TAG = ManagePODPackageScreen::class.java.simpleName
    }

    private var rviewAdapter : PickPaketListAdapter? = null
    private lateinit var viewModel : PaketScanViewModel
    private var progress: PopupProgress? = null
    /**
     * Receives the whole shipment through saveShipmentDictionaryData once the packages are loaded.
     */
    private var podVM = PODPackageVM.instance
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Sout.thisContext(javaClass)

        activity?.let {
            // The view model is obtained from the host activity, so other fragments of the same
            // activity get this same instance.
            viewModel = ViewModelProvider(it).get(PaketScanViewModel::class.java)

            // This must run after viewModel is assigned, because it writes the shipment id and
            // package list into it.
            initShipmentData()
            rviewAdapter = PickPaketListAdapter(
                it,
                getDidTapItemPaketEvent()
            )
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.manage_pod_package_screen, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        Sout.thisContext(javaClass)
        // Order matters: setupViews creates the progress popup and sets the adapter before
        // setupViewModel registers observers that use both.
        attachScannerView()
        setupViews()
        setupViewModel()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives this view, so its states are reset here rather than left for the
        // next screen that uses it.
        viewModel.resetStates()
    }

    /**
     * The embedded ScanFragment calls this with each decoded code; the code is handled the same
     * way as a tapped list item.
     */
    override fun scanResult(code: String) {
        Sout.log("Scan Paket POD", code)
        activity?.let {
            viewModel.checkMarkPaket(code)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        Sout.log(TAG, "on destroy")
        // Clears the POD task held by LibraryApi.shared once the fragment itself is destroyed, not
        // merely its view.
        LibraryApi.shared.resetPODTask()
    }

    //region +++ STATIC HANDLER PROCESS +++
    private fun didTapSubmitButton() {
        // An invalid selection stops here; after a valid one, the result arrives later through the
        // isSuccess observer.
        if (viewModel.validatePaketSelection()) {
            viewModel.customerPaketValidation()
        }
    }

    private fun getDidTapItemPaketEvent() : (paket: PaketPicked?) -> Unit {
        // Given to the adapter as its tap callback; null items are ignored, and a tapped package
        // is marked by its metadata code.
        val onDidTapPickPaket = fun (paket: PaketPicked?) {
            paket?.let {
                viewModel.checkMarkPaket(it.metadata.code)
            }
        }
        return onDidTapPickPaket
    }

    private fun proceedToSigningScreen() {
        // Navigation happens only when this fragment is nested in
        // PODCustomerManageScanPackageScreen; in any other parent the as? cast gives null and
        // nothing happens.
        val screen = this.parentFragment as? PODCustomerManageScanPackageScreen
        screen?.let {
            it.gotoSigningScreen()
        }
    }
    //endregion

    //region +++ UI & SYSTEM +++
    private fun setupViews() {
        activity?.let {
            progress = PopupProgress(it)
            // The list and header views are looked up through the activity rather than through
            // this fragment's view.
            it.findViewById<RecyclerView>(R.id.listview).run {
                layoutManager =
                    LinearLayoutManager(
                        it.findViewById<RecyclerView>(R.id.listview).ctx,
                        RecyclerView.VERTICAL, false
                    )

                adapter = rviewAdapter

                // 14 dp is converted to pixels for a one-column spacing decoration.
                val paddingSpace = it.dpToPx(14)
                addItemDecoration(
                    GridSpacingItemDecoration(1, paddingSpace, true)
                )
            }

            // -- Header
            it.findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
            it.findViewById<AppCompatButton>(R.id.submitBtn).text = it.stringGet(R.string.str_next)
            it.findViewById<AppCompatButton>(R.id.submitBtn).click {
                didTapSubmitButton()
            }
        }
    }

    private fun setupViewModel() {
        activity?.let {
            viewModel.activity = it

            viewModel.isSuccess.observe(viewLifecycleOwner, Observer {
                // After moving to signing, updateTaskCompletion(false) is called so that the
                // success state does not fire the navigation again.
                if (it) {
                    proceedToSigningScreen()
                    viewModel.updateTaskCompletion(false)
                }
            })
            viewModel.isLoading.observe(viewLifecycleOwner, Observer {
                // The popup is hidden on every change and shown again only for true, so it ends up
                // hidden after a false value.
                progress?.hideProgress()
                if (it) {
                    progress?.showProgress()
                }
            })
            viewModel.messageTask.observe(viewLifecycleOwner, Observer { task ->
                if (task.message.count() > 0) {
                    // Empty messages are skipped, so only a task with message text raises an
                    // alert.
                    it.showAlertMessage(task.title, task.message)
                }

            })
            viewModel.listPickPaket.observe(viewLifecycleOwner, Observer {
                rviewAdapter?.updateDataSource(it)
            })

            viewModel.messageScan.observe(viewLifecycleOwner, Observer {
                shout("message scan", it)
                // An empty scan message hides the warning and shows the list again; any other text
                // replaces the list with the warning.
                if (it.isEmpty()) {
                    showWarningMessage(false,it)
                } else {
                    showWarningMessage(true, it)
                }
            })
        }
    }
    private fun initShipmentData() {
        arguments?.let {
            var shipment = it.getParcelable<ScanShipmentVM.ScanShipment>("shipment") as? ScanShipmentVM.ScanShipment
            shipment?.let {
                viewModel.updateShipmentId(it.id)
                val listPackages = it.packages?.map{
                    // Each package's fields are copied into a Paket, and the remaining PaketPicked
                    // values start as false, "" and false.
                    PaketPicked(Paket(it.id, it.code, it.createdAt, it.note, it.status, it.width, it.height, it.length, it.weight),false,"",false)
                }?.toList()

                // Requires the shipment to have a non-null packages list; otherwise the !! throws.
                viewModel.updateListPaketPick(listPackages!!)

                podVM.saveShipmentDictionaryData(it)
            }
        }
    }

    private fun attachScannerView() {
        val fm = childFragmentManager
        // Looking up the tag first keeps a recreated fragment from adding a second ScanFragment
        // into cameraView.
        var existing = fm.findFragmentByTag(ScanFragment.TAG)
        if (existing == null) {
            fm.beginTransaction().apply {
                val barcodeView = R.id.cameraView
                add(barcodeView, ScanFragment.newInstance(this@ManagePODPackageScreen), ScanFragment.TAG)
            }.commit()
        }

    }

    private fun setupListview() {
        activity?.let {

        }

    }

    /**
     * Reads view!!, so this must only run while the view exists; the observers calling it are tied
     * to viewLifecycleOwner. progress_layout is hidden in both branches.
     */
    private fun showWarningMessage(isWarning: Boolean, message: String = "") {
        view!!.findViewById<RelativeLayout>(R.id.progress_layout).gone()
        if (isWarning) {
            view!!.findViewById<RelativeLayout>(R.id.warningLayout).visible()
            view!!.findViewById<TextView>(R.id.messageInfoTx).visible()
            view!!.findViewById<TextView>(R.id.messageInfoTx).text = message
            view!!.findViewById<RecyclerView>(R.id.listview).gone()
        } else {
            view!!.findViewById<RelativeLayout>(R.id.warningLayout).gone()
            view!!.findViewById<RecyclerView>(R.id.listview).visible()
        }
    }
    //endregion
}
