/*
 * Takes a scanned shipment code, checks connectivity and asks the shared view model to look it up,
 * then reacts to that view model's LiveData: a loaded shipment opens the package-scan screen, a
 * non-empty message shows an alert, and the loading flag toggles the progress indicator.
 * `setupViewModel` must have run with an attached activity before `setupViewModelObserver`,
 * `didScan` or `onDestroyView`, because all of them use the lateinit `_viewModel`. The view model
 * belongs to the activity, so it outlives this view and is reset when the view goes away.
 */
package com.lanleza.android.modules.podCustomer

import android.content.Context

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lanleza.android.R
import com.lanleza.android.blueprints.PODCustomerProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.modules.view.ScanShipment
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showAlertMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.viewModels.MessageTask
import com.lanleza.android.viewModels.ScanShipmentPODCustomerViewModel

import org.jetbrains.anko.toast

class ScanShipmentPODCustomer: ScanShipment(), PODCustomerProcess {
    companion object {
        val TAG = ScanShipmentPODCustomer::class.java.simpleName

        fun newInstance(): ScanShipmentPODCustomer {
            return  ScanShipmentPODCustomer()
        }
    }

    /**
     * Assigned only when `activity` is non-null; touching it before assignment throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var _viewModel: ScanShipmentPODCustomerViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is PODCustomerActivity) {
            PODCustomerActivity.traceContext()
        }
    }

    override fun onResume() {
        super.onResume()

        this.javaClass.traceThisContext()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The activity-scoped view model outlives this view, and LiveData hands its latest value
        // to each new observer, so its states are cleared here.
        _viewModel.resetStates()
    }

    override fun setupViewModel() {
        activity?.let {
            // Passing the activity as owner makes this fragment share one view-model instance with
            // anything else scoped to the same activity.
            _viewModel = ViewModelProvider(it).get(ScanShipmentPODCustomerViewModel::class.java)
            _viewModel.activity = it
        }
    }

    override fun setupViewModelObserver() {
        super.setupViewModelObserver()

        // set observer for view model
        _viewModel.let {
            // Observing with `viewLifecycleOwner` detaches these observers when the view is
            // destroyed rather than when the fragment is.
            it.shipment.observe(viewLifecycleOwner, getShipmentObserver())
            it.messageTask.observe(viewLifecycleOwner, getMessageTaskObserver())
            it.isLoading.observe(viewLifecycleOwner, isLoadingObserver())
        }
    }

    private fun getShipmentObserver(): Observer<ScanShipmentVM.ScanShipment> {
        return Observer {
            // A detached fragment or a null shipment produces no navigation.
            activity ?: return@Observer
            it ?: return@Observer

            proceedToScanPackageTask(it)
        }
    }

    private fun isLoadingObserver(): Observer<Boolean> {
        return Observer {
            activity ?: return@Observer

            // Progress is always hidden first and shown again only for `true`, so `false` just
            // hides it.
            hideProgress()
            if (it) {
                showProgress()
            }
        }
    }

    private fun getMessageTaskObserver(): Observer<MessageTask> {
        return Observer {
            activity?.let { context ->
                if (it.message.isNotEmpty()) {
                    context.showAlertMessage(it.title, it.message)
                }
            }
        }
    }

    override fun updateTitleText(): String {
        activity?.let {
            return it.stringGet(R.string.str_shipment_scan)
        }

        // Falls back to an empty title when the fragment is not attached.
        return ""
    }

    override fun updateSubtitleText(): String {
        activity?.let {
            return it.stringGet(R.string.str_pod_customer)
        }

        return ""
    }

    override fun didScan(code:String) {
        activity?.let {
            // The first lambda shows the lost-connection toast, and only the trailing lambda sends
            // the code to the view model.
            it.isOnline({
                it.toast(it.stringGet(R.string.message_internet_lost))
            }) {
                _viewModel.scanShipment(code)
            }
        }
    }

    override fun didTapBackButton() {
        activity?.onBackPressed()
    }

    /*
    destine
     */
    private fun proceedToScanPackageTask(shipment: ScanShipmentVM.ScanShipment) {
        // The new screen is pushed onto the back stack under this fragment's tag, so back
        // navigation returns to scanning.
        val screen = PODCustomerManageScanPackageScreen.newInstance(shipment)
        this.gotoNextFragmentWithStacking(screen, PODCustomerManageScanPackageScreen.TAG,
            ScanShipmentPODCustomer.TAG,
            R.id.content_layout)
    }
}
