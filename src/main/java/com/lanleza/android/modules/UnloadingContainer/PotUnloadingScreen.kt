/*
 * Runs the unloading step of a pot task as a fragment. It sends field edits, button taps and
 * @Subscribe events (signing, UFN choice, truck scan, container scan) to a
 * TransportTransactionViewModel, and draws that view model's LiveData back into the views.
 * onCreate must build the view model before onViewCreated uses it. onViewCreated wires the inputs,
 * attaches observers and then loads the task JSON from the arguments. onResume makes this screen
 * the host activity's protocol handler.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.facebook.drawee.view.SimpleDraweeView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.lanleza.android.R
import com.lanleza.android.model.PotType
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.POT.BasePotTransportScreen
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.RowItemMenuPot
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.onTextChanged
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.viewModels.TransportTransactionViewModel

import java.io.File

import org.jetbrains.anko.toast

/**
 * Every override here either hands its work to the view model, starts the container scanner, or
 * navigates back.
 */
class PotUnloadingScreen: BasePotTransportScreen(),
                          ActivityEventProtocol,
                          LoadToTruck
{
    // Assigned only in onCreate, and only when an activity is attached; reading it before then
    // throws UninitializedPropertyAccessException.
    private lateinit var viewModel: TransportTransactionViewModel

    companion object {

        val TAG = PotUnloadingScreen::class.java.simpleName

        /**
         * The JSON is stored under the key PotType.UNLOADING.type. onViewCreated reads that same
         * key and throws if it is missing, so this screen has to be built through this factory.
         */
        fun newInstance(potTaskJson: String): Fragment {
            val bundle = Bundle().apply {
                putString(PotType.UNLOADING.type, potTaskJson)
            }
            return PotUnloadingScreen().apply { arguments = bundle }}
    }

    // Logs the event and passes it whole to the view model; the signature previews change only
    // through the signingPath observers in setupViewModel.
    @Subscribe
    public fun listenSigningResult(evt: SigningEvent) {
        Sout.log("signing result parcel", "signName: ${evt.signingName.toString()}, path: ${evt.signingPathValue}")
        viewModel.handleSigningResult(evt)
    }

    // The view model is built with a plain constructor, so each onCreate makes a new instance that
    // holds none of the earlier state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity ->
            viewModel = TransportTransactionViewModel()
            viewModel.attachContext(activity)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->

            view.findViewById<AppCompatTextView>(R.id.txTitleName).text = activity.stringGet(R.string.str_pot)
            view.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = activity.stringGet(R.string.str_unloading)
            // The driver hands over here: the request sends the transport side as the first signee.
            view.findViewById<AppCompatTextView>(R.id.sender_label_1).text = activity.stringGet(R.string.str_receiver)
            view.findViewById<AppCompatTextView>(R.id.sender_label_2).text = activity.stringGet(R.string.str_sender)

            // Each text change goes straight to the view model, which keeps all signee data for
            // save and submit.
            view.findViewById<AppCompatEditText>(R.id.ed_name_parcel).onTextChanged { text ->
                viewModel.updateFirstSigneeName(text)
            }
            view.findViewById<AppCompatEditText>(R.id.ed_name_transport).onTextChanged { text ->
                viewModel.updateSecondSigneeName(text)
            }
            view.findViewById<AppCompatEditText>(R.id.ed_phone_parcel).onTextChanged { text ->
                viewModel.updateFirstSigneePhone(text)
            }
            view.findViewById<AppCompatEditText>(R.id.ed_phone_transport).onTextChanged { text ->
                viewModel.updateSecondSigneePhone(text)
            }

            // Observers are attached before the task data is loaded, so the views show the loaded
            // values as soon as they are set.
            setupViewModel()
            // A missing task argument ends in a NullPointerException rather than an empty screen.
            arguments?.getString(PotType.UNLOADING.type)?.let { data ->
                viewModel.setupPotTaskData(data)
            }?: kotlin.run { throw NullPointerException() }
        }

    }

    // Reassigned on every resume, so the activity's callbacks always reach the screen currently in
    // front; it throws if no activity is attached.
    override fun onResume() {
        super.onResume()
        traceThisContext(this::class.java)
        activity?.let { activity ->
            if (activity is PotTransportActivity) activity.activityProtocol = this
        }?: kotlin.run { throw NullPointerException() }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearThisTaskDatas()
    }

    // A null or empty ufnId both give the same toast and stop here, so the scanner can only open
    // once a UFN has been chosen.
    override fun showContainerScan() {
        viewModel.ufnId?.let { ufnId ->
            if (ufnId.isEmpty()) {
                activity!!.toast(activity!!.stringGet(R.string.message_choose_ufn_first)); return
            }
        }?: kotlin.run {
            activity!!.toast(activity!!.stringGet(R.string.message_choose_ufn_first)); return
        }

        val intent = Intent(activity!!, ScanContainerUnloadingFromTruckActivity::class.java).apply {
            // The extra key is the same string as the bus tag that listenScanContainersResult
            // takes. The list sent is the one the containers observer last stored.
            putExtra("containers_loading", LibraryApi.shared.convertToJson(Events.ContainersLoading(containers = containers)))
            putExtra(ScanContainerUnloading.ufnTag, viewModel.ufnId)
        }
        activity!!.startActivity(intent)
    }

    // The hardware back button runs the same draft-dependent exit as the toolbar button.
    override fun didPressBackButton() {
        didTapToolbarBackButton()
    }

    override fun updateUserData(user: UserParsel) {
        viewModel.updateActiveUserData(user)
    }


    // Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
    // and attached again on the next onViewCreated.
    private fun setupViewModel() {
        activity?.let { activity ->

            viewModel.truckData.observe(viewLifecycleOwner, Observer { data ->
                data.Drivers?.let { drivers ->
                    if (drivers.isNotEmpty()) {
                        view!!.findViewById<AppCompatEditText>(R.id.ed_name_transport).setText(drivers[0].fullname)
                        view!!.findViewById<AppCompatEditText>(R.id.ed_phone_transport).setText(drivers[0].phone)
                    }
                }
            })

            viewModel.saveButtonValidation.observe(viewLifecycleOwner, Observer { isValid ->
                view!!.findViewById<AppCompatButton>(R.id.saveBtn).isEnabled = isValid
            })

            // An empty label is skipped, so the row keeps its last value instead of going blank.
            viewModel.ufnLabel.observe(viewLifecycleOwner, Observer { ufnLabel ->
                if (ufnLabel.isNotEmpty()) {
                    ufnView.updateModel(RowItemMenuPot(title = "UFN", value = ufnLabel))
                }
            })

            viewModel.truckLabel.observe(viewLifecycleOwner, Observer { truckLabel ->
                if (truckLabel.isNotEmpty()) {
                    truckView.updateModel(RowItemMenuPot(title = "Truk", value = truckLabel))
                }
            })

            // The list is kept on the screen as well as counted, because showContainerScan sends
            // it to the scanner.
            viewModel.containers.observe(viewLifecycleOwner, Observer { containers ->
                this.kontainerView.updateCounter(containers.size)
                this.containers = containers
            })

            // Loading the preview is delayed by 300 ms. An empty path builds a File but never
            // reaches the image view.
            viewModel.signingPathFirst.observe(viewLifecycleOwner, Observer { pathValue ->

                postDelayed(300L) {
                    val file = File(pathValue)
                    val signUri = Uri.fromFile(file)
                    if (pathValue.isNotEmpty()) {
                        view!!.findViewById<SimpleDraweeView>(R.id.signPreviewParcel).setImageURI(signUri)
                    }
                }
            })

            viewModel.signingPathSecond.observe(viewLifecycleOwner, Observer { pathValue ->

                postDelayed(300L) {
                    val file = File(pathValue)
                    val signUri = Uri.fromFile(file)
                    if (pathValue.isNotEmpty()) {
                        view!!.findViewById<SimpleDraweeView>(R.id.signPreviewTransport).setImageURI(signUri)
                    }
                }
            })

            viewModel.successTask.observe(viewLifecycleOwner, Observer { success ->
                if (success) {
                    didTapToolbarBackButton()
                }
            })

            viewModel.isGoingBack.observe(viewLifecycleOwner, Observer { isGoingBack ->
                if (isGoingBack) {
                    didTapToolbarBackButton()
                }
            })


            // Hiding first keeps progress from stacking: true gives hide then show, and false only
            // hides.
            viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
                this.hideProgress()
                if (isLoading) this.showProgress()
            })
            // Empty messages are ignored, so clearing a message in the view model shows no toast.
            viewModel.messageToast.observe(viewLifecycleOwner, Observer { toast ->
                if (toast.message.isNotEmpty()) {
                    activity.toast(toast.message)
                }
            })
            viewModel.messageTask.observe(viewLifecycleOwner, Observer { message ->
                if (message.message.isNotEmpty()) {
                    activity.showPopupMessage(title = message.title, message = message.message)
                }
            })
            // A non-empty text means the view model wants confirmation before going on.
            viewModel.messagePaketTertinggal.observe(viewLifecycleOwner, Observer { message ->
                if (message.isNotEmpty()) {
                    // On confirm, the pallet check is set to 0 and the unloading is sent again.
                    activity.showAlertActionMessage(
                        message = message,
                        title = "Perhatian",
                        positiveText = "Lanjut POT?",
                        positiveAction = {
                           viewModel.updateCheckPalletFirst(state = 0)
                            viewModel.updateShipmentTransport()
                        }
                    )
                }
            })


        }
    }

    // The photo path is set before the update so the request carries the latest photo.
    override fun didTapSubmitButton() {
        viewModel.updatePhotoPath(this.getUpdatedPhotoPath())
        viewModel.updateShipmentTransport()
    }

    override fun didTapToolbarBackButton() {

        // Without an unloading draft the whole activity closes, otherwise only this screen is popped
        if (viewModel.draftRepo.isEmptyUnloadingDraft()) {
            activity?.finish()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    // Saving only writes a draft; the draft it leaves changes whether back finishes the activity
    // or pops this screen.
    override fun didTapSaveButton() {
        viewModel.savePotToDraft()
    }

    // Runs on the main thread and receives only posts with the exact tag "ufn_selected"; the UFN
    // label and ufnId then come from the view model.
    @Subscribe(tags = [Tag("ufn_selected")], thread = EventThread.MAIN_THREAD)
    fun listenSelectedUFN(bundle: Events.PopPot.UFNData) {
        shout("UFN data", LibraryApi.shared.convertToJson(bundle.ufn))
        viewModel.updateUfnData(bundle.ufn)
    }

    // The truck scan result arrives here. Updating it can fill the driver fields through the
    // truckData observer.
    @Subscribe(tags = [Tag("scan_truck_pot")], thread = EventThread.MAIN_THREAD)
    fun listenScanTruckResult(bundle: Events.ScanTruckBundle) {
        shout("Truck data", LibraryApi.shared.convertToJson(bundle.truck))
        viewModel.updateTruckData(bundle.truck)
    }

    // Scanned containers come back here; the containers observer then updates the counter and the
    // stored list.
    @Subscribe(tags = [Tag("containers_loading")], thread = EventThread.MAIN_THREAD)
    fun listenScanContainersResult(bundle: Events.ContainersLoading) {
        shout("Containers data", LibraryApi.shared.convertToJson(bundle.containers))
        viewModel.updateContainers(bundle.containers)
    }
}
