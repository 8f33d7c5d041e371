/*
 * Runs the unloading step in which the parcel side and the transport side each sign. It fills the
 * form labels and toolbar, and it forwards each typed name and phone to a
 * TransportTransactionViewModel that is shared through the host activity. It also renders that
 * model's state. Signing results arrive through the RxBus SigningEvent subscriber and go to the
 * model, which publishes the file paths that the observers load into the two previews.
 * setupViewModel must push the user, truck, ufn and container data before a submit. The submit tap
 * then adds the photo path and starts the shipment update, and a successful update closes the host
 * activity.
 */
package com.lanleza.android.modules.UnloadingContainer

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
import com.lanleza.android.modules.view.BaseTransportPOPnPODTransaction
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.onTextChanged
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.viewModels.ContainersScanViewModel
import com.lanleza.android.viewModels.TransportTransactionViewModel

import org.jetbrains.anko.toast

import java.io.File

class PotFromTransportFragment: BaseTransportPOPnPODTransaction(), UnloadFromTruck {

    /**
     * This is set in onCreate only when an activity is attached, and every later callback relies
     * on it being initialised.
     */
    private lateinit var viewModel: TransportTransactionViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tracing runs only when the host is an UnloadingContainerActivity; any other host skips
        // it.
        if (context is UnloadingContainerActivity) {
            UnloadingContainerActivity.traceContext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because the provider is scoped to the activity, this fragment shares one model instance
        // with the activity's other fragments, and the model survives configuration changes.
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(TransportTransactionViewModel::class.java)
            viewModel.attachContext(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->
            val senderLabel1 = activity.findViewById<AppCompatTextView>(R.id.sender_label_1)
            senderLabel1.text = activity.stringGet(R.string.str_receiver)
            val senderLabel2 = activity.findViewById<AppCompatTextView>(R.id.sender_label_2)
            senderLabel2.text = activity.stringGet(R.string.str_sender)

            val parcelName = activity.findViewById<AppCompatEditText>(R.id.ed_name_parcel)
            // Each text change pushes the edited text to the model. The parcel fields feed the
            // first signee and the transport fields feed the second.
            parcelName.onTextChanged {
                viewModel.updateFirstSigneeName(it)
            }
            val transportName = activity.findViewById<AppCompatEditText>(R.id.ed_name_transport)
            transportName.onTextChanged {
                viewModel.updateSecondSigneeName(it)
            }
            val parcelPhone = activity.findViewById<AppCompatEditText>(R.id.ed_phone_parcel)
            parcelPhone.onTextChanged {
                viewModel.updateFirstSigneePhone(it)
            }
            val transportPhone = activity.findViewById<AppCompatEditText>(R.id.ed_phone_transport)
            transportPhone.onTextChanged {
                viewModel.updateSecondSigneePhone(it)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including a configuration change, while the activity-scoped
        // model itself survives.
        viewModel.clearThisTaskDatas()
    }

    override fun setupToolbar() {
        super.setupToolbar()
        activity?.let { activity ->
            val title = activity.findViewById<AppCompatTextView>(R.id.txTitleName)
            title.text = activity.stringGet(R.string.str_pot_from_transport)

            val subTitle = activity.findViewById<AppCompatTextView>(R.id.txSubtitleName)
            subTitle.text = activity.stringGet(R.string.str_unloading)
        }
    }

    override fun setupViewModel() {
        activity?.let { activity ->
            viewModel.signingPathFirst.observe(viewLifecycleOwner, Observer { path ->
                postDelayed(300) {
                    // postDelayed defers this work by 300 before the preview is touched. The Uri
                    // is built even for an empty path, but only a non-empty path updates the
                    // parcel preview, so an empty emission keeps the previous image.
                    val imageUri = Uri.fromFile(File(path))
                    if (path.isNotEmpty()) {
                        val signingParcel = activity.findViewById<SimpleDraweeView>(R.id.signPreviewParcel)
                        signingParcel.setImageURI(imageUri)
                    }
                }
            })
            viewModel.signingPathSecond.observe(viewLifecycleOwner, Observer { path ->
                postDelayed(300) {
                    // The same delay and empty-path rule apply to the transport preview.
                    val imageUri = Uri.fromFile(File(path))
                    if (path.isNotEmpty()) {
                        val signingTransport = activity.findViewById<SimpleDraweeView>(R.id.signPreviewTransport)
                        signingTransport.setImageURI(imageUri)
                    }
                }
            })
            // A true value finishes the host activity; false is ignored.
            viewModel.successTask.observe(viewLifecycleOwner, Observer { success ->
                if (success) activity.finish()
            })
            viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
                hideProgress()
                // hideProgress runs on every emission first, so true hides and then reshows the
                // indicator, while false leaves it hidden.
                if (isLoading) showProgress()
            })
            // A toast appears only for a non-empty message.
            viewModel.messageToast.observe(viewLifecycleOwner, Observer{ it->
                if (it.message != "") activity.toast(it.message)
            })
            // A popup with title and message appears only when the message text is non-empty; a
            // title alone never triggers one.
            viewModel.messageTask.observe(viewLifecycleOwner, Observer { it ->
                if (it.message.isNotEmpty()) activity.showPopupMessage(it.title, it.message )
            })
        }

        // These calls copy the data held by the base class into the model. The containers line
        // throws if ContainersScanViewModel has no containers value yet.
        viewModel.updateActiveUserData(sharedUserData)
        viewModel.updateTruckData(updatedTruckData)
        viewModel.updateUfnData(updatedUfnData)
        // The containers scanned in the step before, held by the host's scan view model.
        viewModel.updateContainers(ViewModelProvider(requireActivity()).get(ContainersScanViewModel::class.java).containers.value!!)
    }

    override fun didTapToolbarBackButton() {
        super.didTapToolbarBackButton()
    }

    override fun didTapSubmitButton() {
        // The photo path is pushed before the update starts, so the update sees the path that is
        // current at tap time.
        viewModel.updatePhotoPath(updatedPhotoPath)
        viewModel.updateShipmentTransport()
    }

    //event bus
    @Subscribe
    fun listenSigningResult(event: SigningEvent) {
        // Logs the signee name and file path, then hands the whole event to the model.
        Sout.log("signing result", "signName: ${event.signingName}, path: ${event.signingPathValue}")
        viewModel.handleSigningResult(event)
    }


    companion object {
        /**
         * The simple class name, for use as a fragment or log tag.
         */
        val TAG = PotFromTransportFragment::class.java.simpleName
    }
}
