/*
 * Lets a user scan container codes, check each new code with the server, keep the accepted
 * containers in an on-screen list and submit them all through bongkarContainer. A code arrives
 * from the child ScanFragment in scanResult; if it is not already listed, makeRequestScanContainer
 * asks the container service, and on success the item is added to the adapter and saveScannedData
 * copies the whole list into the shared ContainerVM and switches between the list and the warning.
 * The submit button builds its request from ContainerVM, not from the adapter, so the list must
 * have been saved first. Network subscriptions collect in subs, and onDestroy clears them and
 * resets the saved scan data.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.ContainerVM
import com.lanleza.android.modules.ScanDown.ScanDownActivity
import com.lanleza.android.modules.view.InfoMessageLayout
import com.lanleza.android.modules.view.InputCodeProtocol
import com.lanleza.android.modules.view.ScanCodeResultDelegate
import com.lanleza.android.modules.view.ScanFragment
import com.lanleza.android.modules.view.adapters.BaseManagedListAdapter
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.dpToPx
import com.lanleza.android.utils.extension.getCtx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.toast

class ScanIncomingContainerScreen : Fragment(), ScanCodeResultDelegate, InputCodeProtocol, InfoMessageLayout {

    companion object {
        val TAG = ScanIncomingContainerScreen::class.java.simpleName

        fun newInstance(): ScanIncomingContainerScreen {
            val fragment = ScanIncomingContainerScreen()

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    private val api = ApiRequestHandler.instance
    /**
     * Told of every scanned code, including codes already in the list.
     */
    var scanDelegate: ScanningProtocol? = null

    /**
     * Created in onCreate only when an activity is attached; several methods below use it with !!
     * or a cast, so it must exist before the view is set up.
     */
    internal var rviewAdapter: BaseManagedListAdapter? = null
    internal var progress: PopupProgress? = null
    internal var subs: CompositeDisposable = CompositeDisposable()

    /**
     * Shared singleton that outlives this fragment; its scan data is reset in onDestroy.
     */
    private val containerVM: ContainerVM = ContainerVM.instance

    private fun hideToolbarFragment() {
        requireView().findViewById<RelativeLayout>(R.id.custom_toolbar).gone()
    }

    private fun setupListView() {
        activity?.let {
            // The list is found through the activity's views, not through this fragment's own
            // view.
            val listview = it.findViewById<RecyclerView>(R.id.listview)

            var manager = LinearLayoutManager(listview.getCtx(), LinearLayoutManager.VERTICAL, false)

            listview.layoutManager = manager
            listview.adapter = rviewAdapter

            // addItemDecoration appends, so each call to setupListView adds another 14dp
            // decoration.
            var linedecoration = GridSpacingItemDecoration(1, it.dpToPx(14), true)
            listview.addItemDecoration(linedecoration)
        }
    }

    private fun setupButtons() {
        activity?.let { act ->
            act.findViewById<AppCompatButton>(R.id.submitBtn).apply {
                setText(act.stringGet(R.string.str_bongkar_container))

                click {
                    makeRequestBongkarContainer()
                }
            }
        }
    }

    private fun attachScanAndInputCodeView() {
        childFragmentManager.apply {
            // After re-creation the child fragment manager restores ScanFragment itself, so adding
            // it again under the same tag would stack a second scanner.
            if (findFragmentByTag(ScanFragment.TAG) == null) {
                beginTransaction()
                        .add(R.id.scan_fragment_container, ScanFragment.newInstance(this@ScanIncomingContainerScreen), ScanFragment.TAG)
                        .commit()
            }
        }

        // Only scanning is offered; the manual input container stays hidden.
        requireView().findViewById<FrameLayout>(R.id.input_code_container)?.gone()
    }

    private fun validateScannedContainerProgress() {
        activity?.let { act ->
            if (!rviewAdapter!!.getAllData().isEmpty()) {
                showWarningMessage(false)
            }
            else {
                showWarningMessage(true, act.stringGet(R.string.message_scan_container))
                // Runs after showWarningMessage(true), which made reloadBtn visible, so the reload
                // button ends up hidden on an empty list.
                act.findViewById<AppCompatImageButton>(R.id.reloadBtn)?.gone()
            }
        }
    }

    private fun showWarningMessage(flag: Boolean, message: String = "") {
        // The progress layout is hidden in both branches, so any call ends a loading state.
        requireView().findViewById<RelativeLayout>(R.id.progress_layout).gone()

        if (flag) {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
            requireView().findViewById<TextView>(R.id.messageInfoTx).visible()

            requireView().findViewById<TextView>(R.id.messageInfoTx)?.text = message
            requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).visible()
            requireView().findViewById<RecyclerView>(R.id.listview).gone()
        }

        else {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
            requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
            requireView().findViewById<RecyclerView>(R.id.listview).visible()
        }
    }

    private fun containerExist(code: String): Boolean {
        // Exact string match, so "ABC1" and "abc1" count as different containers.
        val data = rviewAdapter?.getDataSource() as List<ContainerVM.ContainerItem>

        return data.filter {
            (it.code == code)
        }.any()
    }

    internal fun saveScannedData() {
        // The whole adapter list is copied into ContainerVM each time, after an add and after a
        // removal.
        containerVM.saveScanningProgressData(rviewAdapter?.getDataSource() as List<ContainerVM.ContainerItem>)
        validateScannedContainerProgress()
    }

    private fun showScanDownDialogPrompt() {
        activity?.let { act ->
            act.showAlertActionMessage(act.stringGet(R.string.message_continue_scan_down_process), null, null, null, {
                act.startActivity(Intent(act, ScanDownActivity::class.java))
            }, null )
        }
    }

    private fun makeRequestBongkarContainer() {
        activity?.let { act ->
            val param = containerVM.setupParamForBongkarApi()
            if (param != null) {
                progress?.showProgress()

                LibraryApi.shared.bongkarContainer(act, param, {
                    progress?.hideProgress()
                    // Error callback; the server's title and message are shown in a popup.
                    act.showPopupMessage(it.title, it.message)
                },
                {
                    progress?.hideProgress()
                    gotoPODTransport()
                    showScanDownDialogPrompt()

                }).apply {
                    // Kept so that onDestroy can drop the request if the screen goes away first.
                    subs.add(this)
                }

            }
            else {
                act.toast(act.stringGet(R.string.message_empty_scan_container))
            }
        }
    }

    private fun makeRequestScanContainer(code: String) {
        activity?.let { act ->
            act.isOnline {
                progress?.showProgress()

                LibraryApi.shared.containerService.scanContainer(act, code, {
                    progress?.hideProgress()
                    activity?.toast(it.message)
                },
                {
                    progress?.hideProgress()

                    // adding new item manually into adapter, unless an earlier scan of the same
                    // code has added it while this request was pending
                    it?.takeUnless { containerExist(code) }?.let {
                        // The item takes its id from the server response and its code from the
                        // scan; a null response adds nothing.
                        rviewAdapter?.addItem(ContainerVM.ContainerItem(it.id, code))
                        saveScannedData()
                    }

                }).apply {
                    subs.add(this)
                }
            }
        }
    }

    internal fun gotoPODTransport() {

    }

    ///////////////////// SCAN AND INPUT CODE DELEGATE ///////////////////////

    override fun scanResult(code: String) {
        scanDelegate?.didScanCode(code)

        // A code already listed gets no request and no feedback, so scanning the same label twice
        // leaves the list unchanged.
        if (!containerExist(code)) {
            makeRequestScanContainer(code)
        }

    }

    override fun didTapScanButton(code: String) {
        // A typed code is only logged; it never reaches the list.
        Sout.log("Input Code", code)
    }

    ///////////////////// MESSAGE INFO LAYOUT ///////////////////////

    override fun setupMessageInfoLayout() {
        requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).click {
            didTapReloadBtn()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()

        // The message argument comes from the default declared by InfoMessageLayout, since an
        // override cannot declare its own.
        showMessageInfo(false)
    }

    override fun showMessageInfo(state: Boolean, message: String) {
        // The text is replaced even when the layout is being hidden.
        requireView().findViewById<TextView>(R.id.messageInfoTx).text = message

        if (state) {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
        }
        else {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
        }
    }

    override fun didTapReloadBtn() {

    }

    ///////////////////// FRAGMENT LIFECYCLE ///////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Sout.thisContext(javaClass)

        activity?.let { act ->
            progress = PopupProgress(act)
            rviewAdapter = BaseManagedListAdapter().apply {
                // Keeps ContainerVM in step when the user removes an item from the list.
                itemRemovedCompletion = {
                    saveScannedData()
                }
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scan_weight_validation_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: setupListView attaches the adapter, setupMessageInfoLayout hides the
        // warning, and validateScannedContainerProgress then shows it again if the list is empty.
        hideToolbarFragment()

        attachScanAndInputCodeView()
        setupListView()
        setupMessageInfoLayout()

        setupButtons()
        validateScannedContainerProgress()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing disposes pending requests so their callbacks do not touch the destroyed view;
        // resetting drops the saved list so the next screen starts empty.
        subs.clear()
        containerVM.resetScanningProgressData()
    }

}// END OF CLASS
