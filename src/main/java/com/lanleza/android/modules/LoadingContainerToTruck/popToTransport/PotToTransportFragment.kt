/*
 * A screen that gathers the names and phones of two signees, shows their signature previews and
 * submits a shipment through TransportTransactionViewModel. onCreate builds the view model, and
 * every later step uses it. onViewCreated ties the four edit fields to the view model.
 * setupViewModel subscribes to its LiveData and then pushes the user, truck, ufn and scanned
 * containers into it. Signing results arrive as RxBus events, and the submit button sends the
 * photo path before starting shipment creation.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.popToTransport

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.LoadingContainerToTruck.LoadingToTruckActivity
import com.lanleza.android.modules.view.BaseTransportPOPnPODTransaction
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.onTextChanged
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.viewModels.ContainersScanViewModel
import com.lanleza.android.viewModels.TransportTransactionViewModel
import org.jetbrains.anko.toast
import java.io.File

class PotToTransportFragment: BaseTransportPOPnPODTransaction(), LoadToTruck {
    /**
     * Assigned only in onCreate and only when the fragment has an activity. Any earlier or missed
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: TransportTransactionViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The trace runs only when the host is LoadingToTruckActivity. Other hosts attach without
        // it.
        if (context is LoadingToTruckActivity) {
            LoadingToTruckActivity.traceContext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The view model is built directly rather than fetched from a ViewModelProvider, so
            // each onCreate gets a fresh instance bound to the activity context.
            viewModel = TransportTransactionViewModel().apply {
                attachContext(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            it.findViewById<AppCompatTextView>(R.id.sender_label_1).text = it.stringGet(R.string.str_sender)
            it.findViewById<AppCompatTextView>(R.id.sender_label_2).text = it.stringGet(R.string.str_receiver)
            // The parcel fields feed the first signee and the transport fields feed the second.
            // Each keystroke sends the full current text.
            it.findViewById<AppCompatEditText>(R.id.ed_name_parcel).onTextChanged { text ->
                viewModel.updateFirstSigneeName(text)
            }
            it.findViewById<AppCompatEditText>(R.id.ed_name_transport).onTextChanged { text ->
                viewModel.updateSecondSigneeName(text)
            }
            it.findViewById<AppCompatEditText>(R.id.ed_phone_parcel).onTextChanged { text ->
                viewModel.updateFirstSigneePhone(text)
            }
            it.findViewById<AppCompatEditText>(R.id.ed_phone_transport).onTextChanged { text ->
                viewModel.updateSecondSigneePhone(text)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(this::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This discards the task's collected data when the fragment is destroyed. It also needs
        // viewModel to have been initialised.
        viewModel.clearThisTaskDatas()
    }

    override fun setupToolbar() {
        super.setupToolbar()
        activity?.let { safe ->
            safe.findViewById<AppCompatTextView>(R.id.txTitleName).text =
                safe.stringGet(R.string.str_pot_to_transport)
            safe.findViewById<AppCompatTextView>(R.id.txSubtitleName).text =
                safe.stringGet(R.string.str_load_container_to_truck)
        }
    }

    override fun setupViewModel() {
        activity?.let { safe ->
            // Observe view model updates
            viewModel.apply {
                // The preview loads 300 ms after the path changes. An empty path leaves the
                // preview unchanged, even though a Uri is still built for it.
                signingPathFirst.observe(viewLifecycleOwner, Observer {
                    postDelayed(300L) {
                        val uri = Uri.fromFile(File(it))
                        if (it.isNotEmpty())
                            safe.findViewById<SimpleDraweeView>(R.id.signPreviewParcel).setImageURI(uri)
                    }
                })
                signingPathSecond.observe(viewLifecycleOwner, Observer {
                    postDelayed(300L) {
                        val uri = Uri.fromFile(File(it))
                        if (it.isNotEmpty())
                            safe.findViewById<SimpleDraweeView>(R.id.signPreviewTransport).setImageURI(uri)
                    }
                })
                // A true result closes the whole host activity, not just this fragment. A false
                // result does nothing.
                successTask.observe(viewLifecycleOwner, Observer {
                    if (it)
                        safe.finish()
                })
                // The progress indicator is always hidden first and then shown again only for
                // true. A false value therefore just clears it.
                isLoading.observe(viewLifecycleOwner, Observer {
                    this@PotToTransportFragment.hideProgress()
                    if (it)
                        this@PotToTransportFragment.showProgress()
                })
                // Blank messages are ignored, so an empty value can reset the LiveData without
                // showing a toast.
                messageToast.observe(viewLifecycleOwner, Observer {
                    if (it.message.isNotEmpty())
                        safe.toast(it.message)
                })
                messageTask.observe(viewLifecycleOwner, Observer {
                    if (it.message.isNotEmpty()) {
                        safe.showPopupMessage(
                            title = it.title,
                            message = it.message
                        )
                    }
                })

                // A non-empty message asks the user to confirm. Confirming sets the first pallet
                // check state to 0 and calls createShipmentTransport again.
                messagePaketTertinggal.observe(viewLifecycleOwner, Observer {
                    if (it.isNotEmpty()) {
                        safe.showAlertActionMessage(
                            message = it,
                            title = "Perhatian",
                            positiveText = "Lanjut POT?",
                            positiveAction = {
                                viewModel.updateCheckPalletFirst(state = 0)
                                viewModel.createShipmentTransport()
                            }
                        )
                    }
                })
            }
        }
        // These values come from the base class. They are pushed after the observers are attached,
        // so any LiveData they change reaches the views.
        viewModel.updateActiveUserData(user = sharedUserData)
        viewModel.updateTruckData(truck = updatedTruckData)
        viewModel.updateUfnData(ufn = updatedUfnData)
        // The containers scanned in the step before, held by the host's scan view model.
        viewModel.updateContainers(ViewModelProvider(requireActivity()).get(ContainersScanViewModel::class.java).containers.value!!)
    }

    /**
     * The photo path is stored right before shipment creation, so the view model holds the latest
     * value at submit time.
     */
    override fun didTapSubmitButton() {
        viewModel.updatePhotoPath(path = updatedPhotoPath)
        viewModel.createShipmentTransport()
    }

    // event method
    @Subscribe
    fun listenSigningResult(resultData: SigningEvent) {
        // Logs the signee name and signature file path of each signing event.
        Sout.log("signing result parcel", "signName: ${resultData.signingName}, path: ${resultData.signingPathValue}")
        // Every signing event goes to the view model unfiltered. The view model decides which
        // signee it updates.
        viewModel.handleSigningResult(event = resultData)
    }

    companion object {
        /**
         * The simple class name, used as an identifier for this fragment.
         */
        val TAG: String = PotToTransportFragment::class.java.simpleName
    }
}
