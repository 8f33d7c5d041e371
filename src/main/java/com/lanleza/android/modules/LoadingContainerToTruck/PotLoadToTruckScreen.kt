/*
 * Implements the screen for loading containers onto a truck in the POT flow. onCreate builds a
 * TransportTransactionViewModel, and the view's edit fields, RxBus events (UFN selection, truck
 * scan, container scan, signatures) and the task JSON from the arguments feed it. Its LiveData is
 * rendered back into the view through the observers registered in setupViewModel. Submitting,
 * saving a draft and going back are all routed through the view model. The back behaviour depends
 * on whether the loading draft is empty.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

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
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ScanContainerLoadingToTruckActivity
import com.lanleza.android.modules.POT.BasePotTransportScreen
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.RowItemMenuPot
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.onTextChanged
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.viewModels.TransportTransactionViewModel

import org.jetbrains.anko.toast

import java.io.File

class PotLoadToTruckScreen : BasePotTransportScreen(), ActivityEventProtocol,
    LoadToTruck {

    /**
     * Assigned only inside activity?.let in onCreate, so if no activity is attached there, any
     * later use throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: TransportTransactionViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The view model gets the host activity as its context before any listener or observer
            // below can reach it.
            viewModel = TransportTransactionViewModel().apply {
                this.attachContext(it)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {

            view.findViewById<AppCompatTextView>(R.id.txTitleName).text = it.stringGet(R.string.str_pot)
            view.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = it.stringGet(R.string.str_load_to_truck)
            view.findViewById<AppCompatTextView>(R.id.sender_label_1).text = it.stringGet(R.string.str_sender)
            view.findViewById<AppCompatTextView>(R.id.sender_label_2).text = it.stringGet(R.string.str_receiver)

            // Parcel fields update the first signee and transport fields update the second, on
            // every text change.
            view.findViewById<AppCompatEditText>(R.id.ed_name_parcel).onTextChanged {
                viewModel.updateFirstSigneeName(it)
            }

            view.findViewById<AppCompatEditText>(R.id.ed_name_transport).onTextChanged {
                viewModel.updateSecondSigneeName(it)
            }

            view.findViewById<AppCompatEditText>(R.id.ed_phone_parcel).onTextChanged {
                viewModel.updateFirstSigneePhone(it)
            }

            view.findViewById<AppCompatEditText>(R.id.ed_phone_transport).onTextChanged {
                viewModel.updateSecondSigneePhone(it)
            }

            setupViewModel()

            // Reads the JSON that newInstance stored under PotType.LOADING.type; missing arguments
            // or a missing key throw a NullPointerException here.
            val potTaskJson = arguments!!.getString(PotType.LOADING.type)!!
            viewModel.setupPotTaskData(potTaskJson)

        }

    }

    override fun onResume() {
        super.onResume()

        javaClass.traceThisContext()
        // Registering this screen as activityProtocol on each resume lets a PotTransportActivity
        // host forward back presses and user data here; any other host is left untouched.
        activity!!.let {
            when (it) {
                is PotTransportActivity -> { it.activityProtocol = this }
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Task data in the view model is cleared when the fragment itself is destroyed, not when
        // only its view is.
        viewModel.clearThisTaskDatas()
    }

    override fun didPressBackButton() {
        didTapToolbarBackButton()
    }

    override fun updateUserData(user: UserParsel) {
        viewModel.updateActiveUserData(user)
    }


    /**
     * Every observer is bound to viewLifecycleOwner, so observation stops when the fragment's view
     * is destroyed.
     */
    private fun setupViewModel() {

        activity?.let { ctx ->

            viewModel.truckData.observe(viewLifecycleOwner, Observer { scanTruckData ->
                val drivers = scanTruckData.Drivers
                // Only the first driver fills the transport name and phone; a null or empty driver
                // list leaves both fields as typed.
                if (!drivers.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatEditText>(R.id.ed_name_transport).setText(drivers[0].fullname)
                    requireView().findViewById<AppCompatEditText>(R.id.ed_phone_transport).setText(drivers[0].phone)
                }
            })

            viewModel.saveButtonValidation.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<AppCompatButton>(R.id.saveBtn).apply {
                    // The save button's enabled state simply mirrors the view model's validation
                    // result.
                    isEnabled = it
                }
            })

            viewModel.ufnLabel.observe(viewLifecycleOwner, Observer {
                // An empty label is ignored, so the row keeps whatever it showed before.
                if (it.isNotEmpty()) {
                    ufnView.updateModel(RowItemMenuPot("UFN", it))
                }
            })

            viewModel.truckLabel.observe(viewLifecycleOwner, Observer {
                if (it.isNotEmpty()) {
                    truckView.updateModel(RowItemMenuPot("Truk", it))
                }
            })

            // The list is also cached in containers so showContainerScan can send the current
            // selection to the scanner; the counter shows its size.
            viewModel.containers.observe(viewLifecycleOwner, Observer {
                kontainerView.updateCounter(it.count())
                containers = it
            })

            viewModel.signingPathFirst.observe(viewLifecycleOwner, Observer { pathString ->
                postDelayed(300) {
                    val uri = Uri.fromFile(File(pathString))
                    if (pathString.isNotEmpty()) {
                        requireView().findViewById<SimpleDraweeView>(R.id.signPreviewParcel).setImageURI(uri)
                    }
                }
            })

            viewModel.signingPathSecond.observe(viewLifecycleOwner, Observer { pathString ->
                postDelayed(300) {
                    val uri = Uri.fromFile(File(pathString))
                    if (pathString.isNotEmpty()) {
                        requireView().findViewById<SimpleDraweeView>(R.id.signPreviewTransport).setImageURI(uri)
                    }
                }
            })

            // A successful task and a back request both leave through didTapToolbarBackButton, so
            // they follow the same draft-dependent rule.
            viewModel.successTask.observe(viewLifecycleOwner, Observer {
                if (it) {
                    didTapToolbarBackButton()
                }
            })

            viewModel.isGoingBack.observe(viewLifecycleOwner, Observer {
                if (it){
                    didTapToolbarBackButton()
                }
            })

            viewModel.isLoading.observe(viewLifecycleOwner, Observer {
                // The progress indicator is hidden on every emission and shown again only when the
                // value is true.
                hideProgress()
                if (it) showProgress()
            })

            viewModel.messageToast.observe(viewLifecycleOwner, Observer {
                // Toasts and popups are shown only for non-empty messages.
                if (it.message.isNotEmpty()) {
                    it.let { toastData ->
                        ctx.toast(toastData.message)
                    }
                }
            })

            viewModel.messageTask.observe(viewLifecycleOwner, Observer {
                if (it.message.isNotEmpty()) {
                    it.let { task ->
                        ctx.showPopupMessage(task.title, task.message)
                    }
                }
            })

            // Confirming the warning continues the POT without the pallet check
            viewModel.messagePaketTertinggal.observe(viewLifecycleOwner, Observer {
                // An empty message shows no dialog; on confirm, updateCheckPalletFirst(0) runs
                // before createShipmentTransport so that the resubmission sees the updated flag.
                if (it.isNotEmpty()) {
                    it.let { message ->
                        ctx
                            .showAlertActionMessage(
                                message,
                                "Perhatian",
                                "Lanjut POT?",
                                positiveAction = {
                                    viewModel.updateCheckPalletFirst(0)
                                    viewModel.createShipmentTransport()
                                }
                            )
                    }
                }
            })

        }
    }

    override fun showContainerScan() {
        // The cached containers are wrapped in Events.ContainersLoading and serialized under
        // "containers_loading", which is the same tag that listenScanContainersResult subscribes
        // to for the scanner's result.
        val intent = Intent(activity!!, ScanContainerLoadingToTruckActivity::class.java).also {
            it.putExtra(
                "containers_loading",
                LibraryApi.shared.convertToJson(
                    Events.ContainersLoading(
                        containers
                    )
                )
            )
        }
        activity!!.startActivity(intent)
    }


    override fun didTapSubmitButton() {
        // The photo path is pushed before createShipmentTransport so that the submission uses the
        // latest photo.
        viewModel.updatePhotoPath(getUpdatedPhotoPath())
        viewModel.createShipmentTransport()
    }


    override fun didTapToolbarBackButton() {
        // With an empty loading draft the whole activity finishes; otherwise only the top fragment
        // is popped from the back stack.
        if (viewModel.draftRepo.isEmptyLoadingDraft()) {
            activity?.finish()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun didTapSaveButton() {
        // Saving stores the current POT state as a draft; it does not submit it.
        viewModel.savePotToDraft()
    }


    /**
     * These handlers run on the main thread and receive only events posted with the matching tag
     * string.
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("ufn_selected")]
    )
    /**
     * The selected UFN is logged as JSON, then handed to the view model, whose ufnLabel observer
     * refreshes the UFN row.
     */
    fun listenSelectedUFN(event: Events.PopPot.UFNData) {
        shout("UFN data", LibraryApi.shared.convertToJson(event.ufn))
        viewModel.updateUfnData(event.ufn)
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("scan_truck_pot")]
    )
    /**
     * The scanned truck goes to the view model, which drives both truckLabel and truckData, so
     * drivers can fill the transport fields.
     */
    fun listenScanTruckResult(event: Events.ScanTruckBundle) {
        shout("Truck data", LibraryApi.shared.convertToJson(event.truck))
        viewModel.updateTruckData(event.truck)
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("containers_loading")]
    )
    /**
     * The scanned container list replaces the view model's list, which in turn updates the counter
     * and the cached containers.
     */
    fun listenScanContainersResult(event: Events.ContainersLoading) {
        shout("Containers data", LibraryApi.shared.convertToJson(event.containers))
        viewModel.updateContainers(event.containers)
    }

    /**
     * Without a tag, this receives SigningEvents posted on the default tag; handleSigningResult
     * uses the event to choose which signature path to update.
     */
    @Subscribe
    fun listenSigningResult(event: SigningEvent) {
        Sout.log("signing result parcel",
            "signName: ${event.signingName}, path: ${event.signingPathValue}"
        )
        viewModel.handleSigningResult(event)
    }


    companion object {

        val TAG = PotLoadToTruckScreen::class.java.simpleName

        /**
         * The JSON is stored under the same PotType.LOADING.type key that onViewCreated reads back
         * with !!.
         */
        fun newInstance(potTaskJson: String): Fragment {
            val fragment = PotLoadToTruckScreen()
            val bundle = Bundle()
            bundle.putString(PotType.LOADING.type, potTaskJson)
            fragment.arguments = bundle
            return fragment
        }

    }


}
