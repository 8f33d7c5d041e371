/*
 * Runs the container-scanning step of unloading as a fragment whose list, toolbar text, progress
 * and alerts all come from a ContainersScanViewModel scoped to the host activity. Scanned codes go
 * to the view model as requests, and observers in setupViewModel copy its LiveData back into views
 * and dialogs. onCreate must run before anything touches viewModel, and it needs the ufn id
 * argument set by newInstance. When the view model reports success or a note is submitted over
 * RxBus, backToPOT either stacks PotFromTransportFragment inside UnloadingContainerActivity or
 * posts the scanned containers on RxBus and closes any other host.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.UnloadingContainer.note.InputNoteActivity
import com.lanleza.android.modules.UnloadingContainer.note.InputNotePage
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.BaseScanItemsValidation
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showAlertMessage
import com.lanleza.android.utils.extension.showAlertNeutralActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.viewModels.ContainersScanViewModel

import org.jetbrains.anko.toast

/**
 * Can be hosted by UnloadingContainerActivity or ScanContainerUnloadingFromTruckActivity; the
 * public properties below are inputs that should be set before the fragment is shown.
 */
class ScanContainerUnloading: BaseScanItemsValidation(),
    ActivityEventProtocol
{
    //@Input Properties
    var containers: List<ContainerItemScan> = emptyList()
    // Not read here except to hand on to PotFromTransportFragment in showPotFromTransportScreen.
    var truckData: ScanTruckResponse.ScanTruckData? = null
    var ufn: ShipmentTransportModel? = null
    // Obtained from the parent activity's ViewModelProvider, so every fragment of the same
    // activity shares this instance and its LiveData.
    private lateinit var viewModel: ContainersScanViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each host check is independent, so a context matching neither type only runs
        // super.onAttach.
        if (context is UnloadingContainerActivity) {
            UnloadingContainerActivity.traceContext()
        }
        if (context is ScanContainerUnloadingFromTruckActivity) {
            shout("Parent activity","${ScanContainerUnloadingFromTruckActivity::class.java.simpleName}")
        }
        // Gives the truck-unloading host a reference to this fragment as its
        // ActivityEventProtocol.
        if (context is ScanContainerUnloadingFromTruckActivity) {
            context.activityEvent = this
        }
        if (context is ScanContainerUnloadingFromTruckActivity) {
            context.activityEvent = this
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets listenInputNoteCompletionEvent receive events; it is undone in
        // onDestroy.
        RxBus.get().register(this)
        // An unattached fragment fails here with an exception rather than creating an unscoped
        // view model.
        val parentActivity = activity?:throw Exception("Invalid Activity")
        viewModel = ViewModelProvider(parentActivity).get(ContainersScanViewModel::class.java)
        viewModel.activity = parentActivity
        // Both assertions throw if arguments are missing or hold no string under ufnTag;
        // newInstance always stores one, defaulting to an empty string.
        viewModel.ufnId = arguments!!.getString(ufnTag)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            viewModel.toolbarTitle.value = it.stringGet(R.string.str_scan_container)
            viewModel.toolbarSubtitle.value = it.stringGet(R.string.str_unloading)
            // Preset containers seed the shared list only when non-empty, so an empty input leaves
            // any list the view model already holds.
            if (containers.isNotEmpty()) {
                viewModel.updateListPaket(containers)
            }
            setupActionButtons()
        }
    }
    override fun onResume() {
        super.onResume()
        traceThisContext(this.javaClass)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cleared before the bus is left, tying their lifetime to this
        // fragment.
        viewModel.clearRequestTasks()
        RxBus.get().unregister(this)
    }
    override fun setupViewModel() {
        activity?.let {activity ->
            viewModel.codeResult.observe(viewLifecycleOwner, Observer { result ->
                shout("code result observer", result)
                // A result with an empty code is logged but adds nothing to the list.
                if (result._code.isNotEmpty()) {
                    viewModel.addNewContainer(result._id, result._code)
                }
            })
            viewModel.containerCode.observe(viewLifecycleOwner, Observer { code ->
                activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = code
            })
            viewModel.containerLeftBehind.observe(viewLifecycleOwner, Observer { info ->
                if (info.message.isNotEmpty()) {
                    this@ScanContainerUnloading.activity?.let {
                        it.showAlertActionMessage(
                            message = info.message,
                            positiveText = it.stringGet(R.string.str_proceed),
                            positiveAction = {
                                val jsonString = LibraryApi.shared.convertToJson(info)
                                showInputNote(jsonString)
                            }
                        )
                    }
                }
            })
            viewModel.containers.observe(viewLifecycleOwner, Observer {result ->
                shout("containers observing result", result)
                // The scan prompt is set first and cleared only for a non-empty list, so an empty
                // list shows the prompt and one container hides it.
                viewModel.updateMessageScan("Silakan memindai kontainer")
                rviewAdapter?.updateDataSource(result)
                if (result.isNotEmpty()) {
                    viewModel.updateMessageScan("")
                }
            })
            viewModel.isLoading.observe(viewLifecycleOwner, Observer { isActive ->
                if (isActive) {
                    showProgress()
                } else {
                    hideProgress()
                }
            })
            viewModel.successTask.observe(viewLifecycleOwner, Observer { isSuccess ->
                if (isSuccess) {
                    // Navigation happens first; resetting the flag afterwards keeps a
                    // re-subscribed observer from receiving true again and navigating twice.
                    backToPOT()
                    viewModel.successTask.value = false
                }
            })
            viewModel.toolbarTitle.observe(viewLifecycleOwner, Observer { title ->
                activity.findViewById<AppCompatTextView>(R.id.txTitleName).text = title
            })
            viewModel.toolbarSubtitle.observe(viewLifecycleOwner, Observer { subtitle ->
                if (subtitle.isEmpty()) {
                    activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
                } else {
                    activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = subtitle
                    activity.findViewById<AppCompatTextView>(R.id.txSubtitleName).visible()
                }
            })
            viewModel.messageTask.observe(viewLifecycleOwner, Observer { messageBox ->
                if (messageBox.message.isNotEmpty()) {
                    // Messages with an empty body are skipped, so title-only updates show no
                    // dialog.
                    activity.showAlertMessage(messageBox.title, messageBox.message)
                }
            })
            viewModel.messageScan.observe(viewLifecycleOwner, Observer { warning ->
                if (warning.isEmpty()) {
                    showWarningMessage(false, warning)
                } else {
                    showWarningMessage(true, warning)
                }
            })
        }
    }
    override fun didPressBackButton() {
        didTapToolbarBackButton()
    }
    override fun didFindCode(code: String) {
        shout("did find code", code)
        // Only forwards the raw code; the view model's codeResult and containers observers deliver
        // the outcome.
        viewModel.scanContainerRequest(code)
    }
    override fun didTapRowDeleteButton(container: ContainerItemScan) {
        viewModel.removeContainer(container)
    }
    override fun didTapSubmitButton() {
        // validateContainers runs only when the progress check passes.
        if (viewModel.validateContainerScanProgress()) {
            viewModel.validateContainers()
        }
    }
    override fun didTapToolbarBackButton() {
        activity?.let {
            // Save submits through the same path as the submit button, exit finishes the host
            // without submitting, and cancel only closes the dialog.
            it.showAlertNeutralActionMessage(
                message = it.stringGet(R.string.message_exit_scan_progress),
                title = it.stringGet(R.string.str_warning),
                positiveText = it.stringGet(R.string.str_save),
                negativeText = it.stringGet(R.string.str_exit),
                neutralText = it.stringGet(R.string.str_cancel),
                positiveAction = {
                    didTapSubmitButton()
                },
                negativeAction = {
                    it.finish()
                }
            )
        }
    }
    // The tag must match the one used when posting, and delivery happens on the main thread; the
    // event's contents are not read.
    @Subscribe(tags = [Tag("TAG_NOTE_SUBMITTED")], thread = EventThread.MAIN_THREAD)
    fun listenInputNoteCompletionEvent(event: Events.PopPot.InputNote) {
        backToPOT()
    }

    internal fun didTapDeleteActionButton()
    {
        activity?.let {activity ->
            if (viewModel.isEmptyContainer()) {
                activity.toast(activity.stringGet(R.string.message_empty_scan_container))
                return
            }
            activity.showAlertActionMessage(
                message = activity.stringGet(R.string.message_remove_all_container_scan),
                title = activity.stringGet(R.string.str_warning),
                positiveText = activity.stringGet(R.string.str_delete_all),
                negativeText = activity.stringGet(R.string.str_cancel),
                positiveAction = {
                    viewModel.updateListPaket(emptyList())
                }
            )
        }
    }

    private fun showPotFromTransportScreen()
    {
        // The next screen receives the same ufn and truck data this fragment was given.
        val potFragment = PotFromTransportFragment()
        potFragment.ufn = ufn
        potFragment.truckData = truckData
        // Stacking with this fragment's TAG as parent keeps this screen on the back stack beneath
        // the POT screen.
        gotoNextFragmentWithStacking(
            nextFragment = potFragment,
            tag = PotFromTransportFragment.TAG,
            parentTag = TAG,
            containerId = R.id.fragment_container_layout
        )
    }

    internal fun showInputNote(json: String) {
        activity?.let {
            // The JSON from the left-behind alert travels under InputNotePage.containersTag for
            // the note activity to read.
            val intent = Intent(it, InputNoteActivity::class.java).apply {
                putExtra(InputNotePage.containersTag, json)
            }
            it.startActivity(intent)
        }
    }

    private fun backToPOT()
    {
        // Inside UnloadingContainerActivity the flow stays in the same activity and nothing is
        // posted.
        if (activity is UnloadingContainerActivity) return showPotFromTransportScreen()
        val containers: MutableList<ContainerItemScan> = mutableListOf()
        // Requires the containers LiveData to hold a value; copying into a new list means later
        // view model changes do not alter what was posted.
        containers.addAll(viewModel.containers.value!!)
        // Subscribers must listen on the "containers_loading" tag; the host then finishes,
        // returning to the screen that started it.
        RxBus.get().post("containers_loading", Events.ContainersLoading(containers))
        activity?.finish()
    }

    // Runs from onViewCreated, so each new view adds one more button to actionButtonContainer.
    private fun setupActionButtons()
    {
        activity?.let { activity ->
            val historyView = activity.inflateView(R.layout.action_history_layout, activity.findViewById<LinearLayout>(R.id.actionButtonContainer))
            //The history button layout is reused as a delete-all button
            val button = historyView.findViewById<AppCompatImageButton>(R.id.historyBtn)
            // The history layout is reused with a delete icon, and its tap clears all containers
            // after confirmation.
            val deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_delete_forever_white_24dp)
            button.setImageDrawable(deleteIcon)
            button.click {
                didTapDeleteActionButton()
            }
            activity.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(historyView)
        }
    }

    companion object {
        /**
         * The setter is private, so the argument key can be read anywhere but changed only inside
         * this class.
         */
        var ufnTag: String = "ufn_id"
            private set
        val TAG: String = ScanContainerUnloading::class.java.simpleName
        /**
         * Calling with no argument stores an empty ufn id, which still passes the non-null checks
         * in onCreate.
         */
        fun newInstance(ufnId: String = ""): Fragment {
            val arguments = Bundle()
            arguments.apply {
                putString(ufnTag, ufnId)
            }
            val fragment = ScanContainerUnloading()
            fragment.arguments = arguments
            return fragment
        }
    }
}
