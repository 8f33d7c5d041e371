/*
 * Hosts the container-scanning step: scanned codes go to a ContainersScanViewModel shared with the
 * host activity, and LiveData observers push its list, loading flag, messages and toolbar text
 * onto the screen. A scan travels from didFindCode to scanContainerRequest, comes back through
 * codeResult and is added with addNewContainer. When the host is CallTransportActivity, each add
 * and each row delete is also mirrored into LibraryApi under that UFN's code. Submit depends on
 * the host type: it delegates, pushes PotToTransportFragment, or posts the list on RxBus and
 * finishes. onCreate must set viewModel before any view or observer callback uses it.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.LoadingContainerToTruck.LoadingToTruckActivity
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.PotToTransportFragment
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.BaseScanItemsValidation
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showAlertMessage
import com.lanleza.android.utils.extension.showAlertNeutralActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.viewModels.ContainersScanViewModel

/**
 * The host activity decides what submit and the row-delete mirroring do, so the same screen serves
 * several flows.
 */
class ScanContainerCallTransportScreen : BaseScanItemsValidation(), ActivityEventProtocol, LoadToTruck  {

    companion object {
        /**
         * Used as the back-stack name when proceedToNextStep stacks the next fragment.
         */
        val TAG: String = ScanContainerCallTransportScreen::class.java.simpleName
    }

    /**
     * Set by the caller before the view exists; only a non-empty list seeds the view model in
     * onViewCreated, so an empty one leaves the view model's current list as it is.
     */
    var containers: List<ContainerItemScan> = emptyList()

    /**
     * Passed unchanged to PotToTransportFragment in proceedToNextStep.
     */
    var ufn: ShipmentTransportModel? = null

    var ufnDisplay: Ufn.UfnDisplay? = null

    /**
     * Forwarded with ufn to the next fragment and not read anywhere else here.
     */
    var truckData: ScanTruckResponse.ScanTruckData? = null

    /**
     * Assigned in onCreate; every later lifecycle and tap callback reads it, so any use before
     * onCreate throws.
     */
    private lateinit var viewModel: ContainersScanViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoadingToTruckActivity) {
            LoadingToTruckActivity.traceContext()
        }
        // Registering here lets that host call back into this fragment through
        // ActivityEventProtocol, for example didPressBackButton.
        if (context is ScanContainerLoadingToTruckActivity) {
            context.activityEvent = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {

            // Scoped to the activity, so the host and this fragment share one instance and the
            // scanned list outlives the fragment's view.
            viewModel = ViewModelProvider(it)
                .get(ContainersScanViewModel::class.java)

            viewModel.activity = it

        } ?: throw Exception("Invalid Activity")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {

            viewModel.toolbarTitle.value = it.stringGet(R.string.str_scan_container)

            // isLoadingTask() true gives the loading subtitle, false the unloading one; either way
            // it is non-empty, so the subtitle observer keeps the view visible.
            viewModel.toolbarSubtitle.value =  if (PotTransportActivity.isLoadingTask())
                it.stringGet(R.string.str_load_container_to_truck) else it.stringGet(R.string.str_unloading)

            // Only a non-empty list is pushed, so reopening with no preset containers keeps
            // whatever the shared view model already holds.
            if (containers.isNotEmpty()) {
                viewModel.updateListPaket(containers)
            }

            setupActionButtons()
        }
    }

    override fun didPressBackButton() {
        didTapToolbarBackButton()
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives both view and fragment, so binding state is reset when the view
        // goes and pending requests are cleared when the fragment goes.
        viewModel.resetDataBindingState()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearRequestTasks()
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed at onDestroyView and not
     * added twice across view recreations.
     */
    override fun setupViewModel() {

        activity?.let { activity ->

            viewModel.activity = activity

            viewModel.codeResult.observe(viewLifecycleOwner, Observer {
                // Results with an empty code are ignored and add nothing locally or to the UFN
                // store.
                if (it._code.isNotEmpty()) {
                    viewModel.addNewContainer(it._id, it._code)
                    // The call transport sends the containers stored locally for its UFN.
                    callTransportUfnCode()?.let { ufnCode ->
                        LibraryApi.shared.addToCurrentContainerUfn(ufnCode, Ufn.ContainerDisplay(it._id, it._code))
                    }
                }
            })


            viewModel.containerCode.observe(viewLifecycleOwner, Observer {
                Sout.log("container data binding", it)
                // This writes the same subtitle view as toolbarSubtitle, so whichever value
                // arrives last is shown.
                activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = it
            })

            viewModel.containers.observe(viewLifecycleOwner, Observer {
                shout("containers observing result", it)
                // The scan prompt is set first and cleared only when the list has items, so an
                // empty list always shows the prompt. The adapter takes every list, empty too.
                viewModel.updateMessageScan("Silakan memindai kontainer")
                rviewAdapter?.updateDataSource(it)
                if (it.isNotEmpty()) {
                    viewModel.updateMessageScan("")
                }
            })

            // Progress is always hidden first and shown again only for true, so false leaves it
            // hidden.
            viewModel.isLoading.observe(viewLifecycleOwner, Observer {
                hideProgress()
                if (it) {
                    showProgress()
                }
            })

            viewModel.toolbarTitle.observe(viewLifecycleOwner, Observer {
                activity.findViewById<AppCompatTextView>(R.id.txTitleName).text = it
            })

            viewModel.toolbarSubtitle.observe(viewLifecycleOwner, Observer {
                if (it.isEmpty()) {
                    activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
                } else {
                    activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = it
                    activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).visible()
                }
            })

            viewModel.messageTask.observe(viewLifecycleOwner, Observer {
                // An empty message shows no alert, so a cleared message is silent.
                if (it.message.isNotEmpty()) {
                    activity.showAlertMessage(it.title, it.message)
                }
            })

            viewModel.messageScan.observe(viewLifecycleOwner, Observer {
                shout("message observing", it)
                shout("message observing", it.isEmpty())
                // The warning is shown only while the scan message has text; an empty message
                // hides it.
                if (it.isEmpty()) {
                    showWarningMessage(false, it)
                } else {
                    showWarningMessage(true, it)
                }
            })

        }
    }

    /**
     * For example, under LoadingToTruckActivity submit stacks PotToTransportFragment, while any
     * host that is neither kind posts the list and finishes.
     */
    override fun didTapSubmitButton() {
        when (val host = activity) {
            is CallTransportActivity -> host.didTapSubmitButton()
            is LoadingToTruckActivity -> proceedToNextStep()
            else -> backToPOT()
        }
    }

    /**
     * Save posts the list through backToPOT before finishing, Exit finishes without posting, and
     * Cancel has no action attached.
     */
    override fun didTapToolbarBackButton() {
        activity?.let { activity ->
            activity.showAlertNeutralActionMessage(
                message = activity.stringGet(R.string.message_exit_scan_progress),
                title = activity.stringGet(R.string.str_warning),
                neutralText = activity.stringGet(R.string.str_save),
                positiveText = activity.stringGet(R.string.str_exit),
                negativeText = activity.stringGet(R.string.str_cancel),
                neutralAction = { backToPOT() },
                positiveAction = { activity.finish() }
            )
        }
    }

    /**
     * Confirming replaces the view model list with an empty one; only that list is cleared here,
     * not the LibraryApi UFN store.
     */
    fun didTapDeleteActionButton() {
        activity?.let { activity ->
            activity.showAlertActionMessage(
                message = activity.stringGet(R.string.message_remove_all_container_scan),
                title = activity.stringGet(R.string.str_warning),
                positiveText = activity.stringGet(R.string.str_delete_all),
                negativeText = activity.stringGet(R.string.str_cancel),
                positiveAction = {
                    viewModel.updateListPaket(listOf())
                }
            )
        }
    }

    override fun didTapRowDeleteButton(container: ContainerItemScan) {
        viewModel.removeContainer(container)
        // The store removal runs only when a call-transport UFN code exists, matching the add in
        // the codeResult observer.
        callTransportUfnCode()?.let { LibraryApi.shared.removeUfnContainer(it, Ufn.ContainerDisplay(container._id, container._code)) }
    }

    /**
     * Null when the host is not CallTransportActivity or has no ufn, and that null skips every
     * LibraryApi update.
     */
    private fun callTransportUfnCode() = (activity as? CallTransportActivity)?.ufn?.code

    override fun didFindCode(code: String) {
        // The result comes back asynchronously through the codeResult observer, not as a return
        // value.
        viewModel.scanContainerRequest(code)
    }

    private fun proceedToNextStep() {
        val fragment  = PotToTransportFragment()
        fragment.ufn = ufn
        fragment.truckData = truckData
        // The current screen goes on the back stack under TAG, so back returns to the scan list.
        gotoNextFragmentWithStacking(fragment, PotToTransportFragment.TAG, TAG, R.id.fragment_container_layout)
    }

    private fun backToPOT() {
        // The containers are copied into a new list, so the posted event holds its own list object
        // rather than the one inside the LiveData.
        val snapshot = mutableListOf<ContainerItemScan>()
        snapshot.addAll(viewModel.containers.value!!)
        // Posted under the "containers_loading" tag before the activity finishes, so subscribers
        // on that tag receive the snapshot.
        RxBus.get().post("containers_loading", Events.ContainersLoading(snapshot))
        activity?.finish()
    }

    private fun setupActionButtons() {
        activity?.let { activity ->
            val buttonContainer = activity.findViewById<LinearLayout>(R.id.actionButtonContainer)
            val layoutBtm = activity.inflateView(R.layout.action_history_layout, buttonContainer)
            val historyBtn = layoutBtm.findViewById<AppCompatImageButton>(R.id.historyBtn)
            // The inflated history button gets the delete icon and is repurposed as delete-all.
            historyBtn.setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.ic_delete_forever_white_24dp
                )
            )
            historyBtn.click {
                didTapDeleteActionButton()
            }
            // The inflated layout is attached to the host's action bar container here.
            activity.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(layoutBtm)
        }
    }
}
