/*
 * Shows a scanner and the list of pakets scanned for one container, with all state kept in an
 * activity-scoped ScanUpPackagesViewModel. The container travels in the arguments; after the view
 * exists, setupContainerData builds the views, binds the ViewModel observers, hands the container
 * to the ViewModel and asks for the initial list. Each code the child ScanFragment decodes comes
 * back through scanResult into the ViewModel. From there, LiveData drives the adapter, the
 * progress and warning views, the alerts and navigation. Because the ViewModel outlives this
 * fragment, its state is reset when the view is destroyed and emptied when the fragment leaves for
 * good.
 */
package com.lanleza.android.modules.scanUp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.modules.view.ScanCodeResultDelegate
import com.lanleza.android.modules.view.ScanFragment
import com.lanleza.android.modules.view.scanUp.ScanUp
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.dpToPx
import com.lanleza.android.utils.extension.getCtx
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.invisible
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.showAlertMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.viewModels.MessageTask
import com.lanleza.android.viewModels.ScanUpPackagesViewModel

import org.jetbrains.anko.toast

/**
 * Acts as the ScanCodeResultDelegate passed to ScanFragment.newInstance, so scanned codes return
 * here; the CustomToolbar back action is routed to the ViewModel.
 */
class ScanUpPackages: Fragment(), ScanCodeResultDelegate, CustomToolbar, ScanUp {

    /**
     * Created in setupView, so it is null until the container data is set up; the listPaket
     * observer uses a safe call for that reason.
     */
    private var rviewAdapter: ScanUpPaketAdapter? = null
    /**
     * Assigned in onCreate; reading it in any callback before that throws because it is lateinit.
     */
    private lateinit var viewModel: ScanUpPackagesViewModel
    /**
     * Built in setupView from the host activity and driven together with the inline progress views
     * in showProgress and hideProgress.
     */
    private var progress: PopupProgress? = null

    companion object {
        val TAG: String = ScanUpPackages::class.java.simpleName

        /**
         * The key "container" must match the one read in setupContainerData; with no container
         * there, the fragment never builds its list or binds observers.
         */
        fun newInstance(container: ScanContainerVM.Container): ScanUpPackages {
            val args = Bundle().apply {
                putParcelable("container", container)
            }
            return ScanUpPackages().apply {
                arguments = args
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is ScanUpPackageActivity) {
            ScanUpPackageActivity.traceContext()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: throw Exception("invalid activity")
        // Scoped to the activity, not the fragment, so the same instance and its LiveData values
        // survive the fragment's view being recreated.
        viewModel = ViewModelProvider(activity).get(ScanUpPackagesViewModel::class.java)
        viewModel.activity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Sout.thisContext(javaClass)
        return inflater.inflate(R.layout.fragment_scan_up_packages, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView inside setupContainerData has a view to return.
        setupContentPadding()
        setupContainerData()
    }


    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The activity-scoped ViewModel outlives this view and its observers, so its states are
        // reset on every view teardown.
        viewModel.resetStates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared paket service state only when the fragment itself is destroyed, not
        // when just its view is; leaving the container also empties the activity-scoped list.
        LibraryApi.shared.paketService.clearPaket()
        // The `!= true` test also covers a null activity: null != true is true, so the list is
        // cleared; it is kept only on a confirmed configuration change.
        if (activity?.isChangingConfigurations != true) viewModel.removeAllPaket()
    }

    // MARK: - ScanCodeResult
    override fun scanResult(code: String) {
        // The new paket reaches the screen only through the listPaket observer, not by touching
        // the adapter here.
        viewModel.addNewPaket(code)
    }

    // MARK: CustomToolbar
    override fun didTapToolbarBackButton() {
        // Does not navigate itself; the ViewModel answers through canGoBack (leave directly) or
        // shouldShowPopupOption (ask first).
        viewModel.checkScanningProgress()
    }

    // MARK: Action tapped
    private fun didTapSubmitButton() {
        // Submitting is skipped entirely when validation fails.
        if(viewModel.validateScanUpData()) {
            viewModel.submitScanUp()
        }
    }

    internal fun justGoBack() {
        // Shared exit path for the canGoBack observer and the proceed choice of the leave prompt.
        activity?.onBackPressed()
    }

    // MARK: Setup View
    override fun setupToolbar() {
        activity?.let {
            it.findViewById<AppCompatTextView>(R.id.txTitleName).text = "Scan Up Paket"
            it.findViewById<AppCompatImageButton>(R.id.backBtn).click {
                didTapToolbarBackButton()
            }
        }
    }

    private fun setupContentPadding(){
        activity?.let {
            // Spacers are sized to the system bars so content sits between them; the bottom one
            // collapses to 0 when the device has no navigation bar.
            it.findViewById<RelativeLayout>(R.id.top_space).layoutParams.height = getStatusBarHeight(it)
            it.findViewById<RelativeLayout>(R.id.bottom_space).layoutParams.height = if(it.hasNavBar(it.resources)) getNavBarHeight(it) else 0
        }
    }

    private fun setupView(view: View){
        activity?.let {
            // MARK: Toolbar section
            setupToolbar()

            // MARK: Scan container
            if(childFragmentManager.findFragmentByTag(ScanFragment.TAG) == null){
                childFragmentManager.beginTransaction()
                    .add(R.id.scan_container, ScanFragment.newInstance(this), ScanFragment.TAG)
                    .commit()
            }

            // MARK: List paket section
            progress = PopupProgress(it)
            // The adapter's remove callback may pass null, which is ignored; a real paket is
            // removed through the ViewModel and its code is toasted.
            rviewAdapter = ScanUpPaketAdapter { paket ->
                paket?.let {pk->
                    viewModel.removePaket(pk)
                    it.toast("Paket ${pk.metadata.code} dihapus")
                }
            }
            it.findViewById<RecyclerView>(R.id.listview).run {
                layoutManager = LinearLayoutManager(it.findViewById<RecyclerView>(R.id.listview).getCtx(), LinearLayoutManager.VERTICAL, false)
                adapter = rviewAdapter
                addItemDecoration(GridSpacingItemDecoration(1, it.dpToPx(8), true))
            }

            // MARK: - Action Section
            it.findViewById<AppCompatButton>(R.id.submitBtn).apply {
                text = it.stringGet(R.string.str_submit)
                click {
                    didTapSubmitButton()
                }
            }

            // Reload is hidden and the scanner shown, so this screen starts in scanning mode.
            it.findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
            it.findViewById<FrameLayout>(R.id.scan_container).visible()

            // Starts with the list visible and the spinner hidden until isLoading reports
            // otherwise.
            hideProgress()
        }
    }

    private fun setupContainerData(){
        // A missing or null container leaves the view empty: no list setup, no observers, no load.
        val containerData: ScanContainerVM.Container? = arguments?.getParcelable("container")

        containerData?.let {container: ScanContainerVM.Container ->

            shout("container data in Scan up fragment",container)

            // Order matters: the adapter must exist before the observers deliver, and the
            // container is pushed only after the observers are bound, so the subtitle and list
            // react to it before the initial load.
            setupView(requireView())
            setupViewModel()
            putContainerData(container)

            // MARK: - Load data
            viewModel.loadInitialPaketList()

        }

    }

    private fun putContainerData(container: ScanContainerVM.Container){
        viewModel.updateContainer(container)
    }

    /**
     * The list is made invisible, not gone, so it keeps its space while the spinner and popup
     * show.
     */
    private fun showProgress() {
        requireView().findViewById<RelativeLayout>(R.id.progress_layout).visible()
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressCircle).visible()
        requireView().findViewById<RecyclerView>(R.id.listview).invisible()
        requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
        progress?.showProgress()
    }

    private fun hideProgress() {
        requireView().findViewById<RelativeLayout>(R.id.progress_layout).gone()
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressCircle).gone()
        requireView().findViewById<RecyclerView>(R.id.listview).visible()
        requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
        progress?.hideProgress()
    }

    /**
     * When flag is true the message replaces the list; when false the list comes back and the
     * warning is hidden.
     */
    private fun showWarningMessage(flag: Boolean, message: String = ""){
        requireView().findViewById<RelativeLayout>(R.id.progress_layout).gone()
        requireView().findViewById<AppCompatImageButton>(R.id.reloadBtn).gone()
        if(flag){
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).visible()
            requireView().findViewById<TextView>(R.id.messageInfoTx).visible()
            requireView().findViewById<TextView>(R.id.messageInfoTx).text = message
            requireView().findViewById<RecyclerView>(R.id.listview).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.warningLayout).gone()
            requireView().findViewById<RecyclerView>(R.id.listview).visible()
        }
    }

    // MARK: ViewModel
    private fun setupViewModel(){
        activity?.let {
            // MARK: - Flow UI control data Binding
            // Go back to list
            viewModel.canGoBack.observe(viewLifecycleOwner, { canGoBack ->
                if (canGoBack) {
                    justGoBack()
                }
            })

            // Show option
            viewModel.shouldShowPopupOption.observe(viewLifecycleOwner, { show ->
                if (show) {
                    // Only the proceed action gets a callback (leave the screen); cancel just
                    // closes the prompt.
                    it.showAlertActionMessage(it.stringGet(R.string.message_scan_up_paket_prompt)
                        , it.stringGet(R.string.str_warning),
                        it.stringGet(R.string.str_proceed),
                        it.stringGet(R.string.str_cancel),
                        { justGoBack() })
                }
            })

            // MARK: Data Binding
            viewModel.containerCode.observe(viewLifecycleOwner, { code ->
                Sout.log("container data binding", code)
                it.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = code
            })

            viewModel.listPaket.observe(viewLifecycleOwner, { items ->
                rviewAdapter?.updateDataSource(items)
            })

            viewModel.messageTask.observe(viewLifecycleOwner, { task: MessageTask ->
                if (task.message.isNotEmpty()) {
                    it.showAlertMessage(task.title, task.message)
                }
            })

            viewModel.isLoading.observe(viewLifecycleOwner, { isLoading: Boolean ->
                if (isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                }
            })

            // "Cek paket" replaces the list with the failing pakets for review; "Selesai" finishes
            // the host activity.
            viewModel.listPaketError.observe(viewLifecycleOwner, { error: List<PaketPicked> ->
                if (error.isNotEmpty()) {

                    Sout.log("listPaketError binding", error)

                    val message = "Ada beberapa paket yang bermasalah"

                    it.showAlertActionMessage(message, "Ups!", "Cek paket", "Selesai", {
                        viewModel.updateListPaket(error)
                    }, {
                        it.finish()
                    })
                }
            })

            // The activity finishes before the toast, which still appears because it is posted
            // from the activity context.
            viewModel.isSuccess.observe(viewLifecycleOwner, { isSuccess ->
                if (isSuccess) {
                    // navigate back
                    it.finish()
                    it.toast("Data proses scan up berhasil dikirimkan")
                }
            })

            // A non-empty scan message swaps the list for the warning; an empty one restores the
            // list.
            viewModel.messageScan.observe(viewLifecycleOwner, {message ->
                showWarningMessage(message.isNotEmpty(),message)
            })

        }

    }

}
