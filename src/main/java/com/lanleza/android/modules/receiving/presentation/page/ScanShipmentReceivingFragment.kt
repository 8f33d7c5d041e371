/*
 * Drives the shipment-scan step of receiving: each scanned code is passed to the view model's
 * fetchShipment, and the fragment then reacts to the view model's LiveData. A loading flag toggles
 * the progress indicator, and non-empty messages are shown. A success flag pushes the shipment
 * detail screen and clears the input, while a payment flag opens payment confirmation and finishes
 * the host activity. setupViewModel must run before setupViewModelObserver, because the observers
 * read the lateinit viewModel.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.modules.Payment.PaymentConfirmationActivity
import com.lanleza.android.modules.receiving.presentation.page_logic.ScanShipmentReceivingViewModel
import com.lanleza.android.modules.view.ScanShipment
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.viewModels.MessageTask

class ScanShipmentReceivingFragment: ScanShipment(), ReceivingProcess {

    companion object {
        val TAG = ScanShipmentReceivingFragment::class.java.simpleName
        fun newInstance(): Fragment = ScanShipmentReceivingFragment()
    }

    private lateinit var viewModel: ScanShipmentReceivingViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReceivingPackageActivity) ReceivingPackageActivity.traceContext()
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
    }

    override fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(ScanShipmentReceivingViewModel::class.java)
        // The !! throws if the fragment is not attached to an activity when setup runs.
        viewModel.activity = activity!!
    }

    override fun setupViewModelObserver() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            // Hides first and shows again only when the value is true, so every emission leaves a
            // single defined progress state.
            hideProgress()
            if (it) showProgress()
        })
        viewModel.messageTask.observe(viewLifecycleOwner, Observer<MessageTask> {
            // A message with empty text is ignored, so clearing the message never opens an empty
            // dialog.
            if (it.message.isNotEmpty()) {
                showMessage(it.message, it.title)
            }
        })
        viewModel.isSuccess.observe(viewLifecycleOwner, Observer {
            if (it) {
                // The detail screen is pushed before the code field is reset, so the scanner is
                // empty when the user comes back to it.
                proceedToWeightValidation()
                resetInputCode()
            }
        })
        viewModel.paymentStatus.observe(viewLifecycleOwner, Observer {
            if (it) gotoPaymentConfirmationScreen()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives this view, and LiveData replays its latest value to each new
        // observer, so its states are reset whenever the view is torn down.
        viewModel.resetStates()
    }

    override fun updateTitleText(): String = stringGet(activity!!, R.string.str_shipment_scan)

    override fun updateSubtitleText(): String = stringGet(activity!!, R.string.str_weight_validation)

    override fun didScan(code: String) {
        viewModel.fetchShipment(code)
    }

    override fun didTapBackButton() {
        activity?.onBackPressed()
    }

    private fun gotoPaymentConfirmationScreen() {
        // The confirmation payload is built from the view model's payment info and sent as JSON
        // under KEY_SHIPMENT.
        val paymentInfo = viewModel.getPaymentInformationData()
        val paymentConfirmation = PaymentConfirmationModel.Builder()
                .addShipmentId(paymentInfo.id)
                .addShipmentCode(paymentInfo.code)
                .addAmount(paymentInfo.amount)
                .build()
        activity?.let {
            val intent = Intent(it, PaymentConfirmationActivity::class.java)
            intent.putExtra(PaymentConfirmationActivity.KEY_SHIPMENT, paymentConfirmation.toJson())
            it.startActivity(intent)
            // Finishing the host takes the receiving flow off the task, so going back from payment
            // confirmation does not return to the scanner.
            it.finish()
        }
    }

    private fun proceedToWeightValidation() {
        // Nothing is pushed if the fragment is detached or the view model has no shipment data.
        // The helper receives this fragment's TAG along with the detail screen's own TAG.
        if (activity != null) {
            val shipmentData = viewModel.getShipmentData()
            if (shipmentData != null) {
                gotoNextFragmentWithStacking(this,
                        ShipmentDetailScreen.newInstance(shipmentData),
                        ShipmentDetailScreen.TAG,
                        TAG,
                        R.id.fragment_container_layout)
            }
        }
    }
}
