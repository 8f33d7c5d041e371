/*
 * Lets the user review and edit a note that comes prefilled with scanned container codes, then
 * sends it through UnloadingApi. The fragment arguments carry a containers JSON string. attachData
 * stores it in json and writes one code per line into the text area. jsonContainer later re-parses
 * json and serializes only the list of codes for the request. onCreate must build noteApi and the
 * progress popup before the submit path runs, and attachData must run after the view exists. On
 * success the page posts an RxBus event and finishes its host activity.
 */
package com.lanleza.android.modules.UnloadingContainer.note

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.event.Events
import com.lanleza.android.modules.UnloadingContainer.ScanContainerUnloadingFromTruckActivity
import com.lanleza.android.modules.UnloadingContainer.UnloadingContainerActivity
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.BasePageFragmentWithToolbar
import com.lanleza.android.repositories.unloading.UnloadingApi
import com.lanleza.android.repositories.unloading.UnloadingRxFetcher
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Serializator
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiError
import com.lanleza.android.utils.networking.ApiResult
import com.lanleza.android.viewModels.ContainersScanViewModel

class InputNotePage : BasePageFragmentWithToolbar(), ActivityEventProtocol {

    private lateinit var noteApi: UnloadingApi // Api
    private var progressView: PopupProgress? = null
    // ----- ----- ----- ----- ----- ---- Life circle ----- ----- ----- ----- ----- ----- //
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Under UnloadingContainerActivity only its static traceContext is called, and no event
        // link is set.
        if (context is UnloadingContainerActivity) {
            UnloadingContainerActivity.traceContext()
        }
        if (context is ScanContainerUnloadingFromTruckActivity) {
            // Makes this page the activity's ActivityEventProtocol receiver so the activity can
            // forward events such as back presses to it.
            context.activityEvent = this
            shout("Parent activity", ScanContainerUnloadingFromTruckActivity::class.java.simpleName)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both asserts throw if the fragment is not attached to an activity.
        noteApi = UnloadingRxFetcher(this.activity!!)
        progressView = PopupProgress(this.activity!!)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.input_note_page_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachData()

        this.requireView().findViewById<AppCompatButton>(R.id.submitBtn).text = stringGet(this.activity!!, R.string.str_send)

        this.requireView().findViewById<AppCompatButton>(R.id.submitBtn).click {
            didTapSubmitButton()
        }
    }

    // Header Toolbar ----- ----- ----- ----- ---- //
    override fun setToolbarTitle(): String = stringGet(this.activity!!, R.string.str_note_scan_container)
    override fun setToolbarSubtitle(): String = stringGet(this.activity!!, R.string.str_unloading)

    /**
     * A back press and the toolbar back button take the same path: the host activity finishes and
     * nothing is sent.
     */
    override fun didPressBackButton() {
        didTapToolbarBackButton()
    }

    override fun didTapToolbarBackButton() {
        activity?.finish()
    }

    // ----- ---- Action buttons ----- ----- //
    private fun didTapSubmitButton() {
        activity?.let {
            it.showAlertActionMessage(stringGet(it, R.string.message_input_note_correction),
                positiveText = stringGet(it, R.string.str_send),
                positiveAction = {
                    submitNote()
                })
        }
    }

    // ----- ----- ----- ----- ----- ---- API ----- ----- ----- ----- ----- ----- //
    private fun submitNote() {
        // The note is read when the user submits, so edits to the prefilled code list are what
        // gets sent.
        val note = this.requireView().findViewById<AppCompatEditText>(R.id.note_textarea).text.toString()

        shout("Note", note)
        shout("Json", jsonContainer)
        this.progressView?.showProgress()
        // The callback hides the progress before it branches, so both outcomes dismiss it. Any
        // result that is not a Failure counts as success.
        noteApi.sendNote(userData.accessToken, userData.identifier, note, jsonContainer) {
            this.progressView?.hideProgress()

            when (it) {
                is ApiResult.Failure ->
                    handleFailureResult(it.failure)
                else -> closeThisPage()
            }
        }
    }

    /**
     * This is recomputed from json on each access. Codes A and B become the list [A, B], which is
     * then handed to Serializator.
     */
    val jsonContainer: String get() {
        val containerLeftBehind = LibraryApi.shared
            .convertToObject(
                json,
                ContainersScanViewModel.ContainerLeftBehind::class.java
            )

        val containers = containerLeftBehind!!.containers.map { it.code }
        return Serializator().toString(containers)
    }

    // ----- ----- ----- ----- ----- ---- Private ----- ----- ----- ----- ----- --- //

    private fun handleFailureResult(failure: ApiError) {
        // Only Unauthorized and Failure produce UI. Any other ApiError leaves the page open with
        // no message.
        when (failure) {
            is ApiError.Unauthorized -> showUnauthorizedPopup(failure.message)
            is ApiError.Failure -> showErrorMessage(failure.message)
            else -> {}
        }
    }

    /**
     * This stays empty until attachData runs in onViewCreated, and jsonContainer depends on it
     * being set by then.
     */
    var json: String = ""
    private val userData: UserParsel get() = LibraryApi.shared.fetchUserData()
    /**
     * This requires arguments holding containersTag, as newInstance supplies. It throws if the key
     * is missing or the JSON does not parse.
     */
    private fun attachData() = arguments!!.run {
        json = getString(containersTag)!!
        val localContainers = LibraryApi.shared
            .convertToObject(
                json,
                ContainersScanViewModel.ContainerLeftBehind::class.java
            )

        val text = StringBuilder()
        localContainers!!.containers.forEach {
            // Each code is followed by a newline, so codes A and B give "A\nB\n".
            text.append(it.code + "\n")
        }

        this@InputNotePage.requireView().findViewById<AppCompatEditText>(R.id.note_textarea).setText(text.toString())
    }

    private fun showUnauthorizedPopup(message: String) {
        this.activity?.let {
            // The unauthorized case is delegated to LibraryApi with the host activity, and nothing
            // happens if the fragment is detached.
            LibraryApi.shared.handleUnauthorizedIssue(it)
        }
    }

    // -- -- -- -- -- -- -- -- Popup -- -- -- -- -- -- -- -- //
    private fun showErrorMessage(message: String) =
        this.activity!!.showAlertActionMessage(message)

    private fun closeThisPage() {
        // Send event to back
        RxBus.get().post("TAG_NOTE_SUBMITTED", Events.PopPot.InputNote(""))
        activity?.finish()
    }

    companion object {
        /**
         * The activity's intent extra and the fragment's argument both store the containers JSON
         * under this key.
         */
        var containersTag = "containersTag"
            private set
        val TAG = InputNotePage::class.java.simpleName
        /**
         * The JSON goes into the arguments so that attachData can read it back once the view
         * exists.
         */
        fun newInstance(containersJson: String): Fragment {
            val bundle = Bundle().apply {
                putString(containersTag, containersJson)
            }
            val page = InputNotePage()
            page.arguments = bundle
            return page
        }
    }
}
