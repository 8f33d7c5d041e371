/*
 * Provides a shared screen for scanning container codes into a list. It inflates one layout, adds
 * a scanner child fragment, and wires up a list adapter, a save button and a back button. Scanned
 * codes, row deletions and submit taps are handed to subclasses. A scanned code arrives through
 * scanResult and goes to the abstract didFindCode. The host activity handles going back if it
 * implements NavigationProtocol. The progress and warning helpers toggle visibility on the
 * inflated view, so they only work while that view exists.
 */
package com.lanleza.android.modules.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.adapters.ContainerScanAdapter
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.ctx
import com.lanleza.android.utils.extension.dpToPx
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import kotlinx.android.synthetic.main.scan_up_paket_layout.*
import kotlinx.android.synthetic.main.scan_up_paket_layout.view.*
import org.jetbrains.anko.toast

/**
 * Subclasses must implement didFindCode and didTapSubmitButton. They may override setupView,
 * setupViewModel and didTapRowDeleteButton. On each new view the order is setupView, then
 * setupViewModel, then setupToolbar.
 */
abstract class BaseScanItemsValidation : Fragment(), CustomToolbar, ScanCodeResultDelegate {

    var screenNavigator: NavigationProtocol? = null
    var rviewAdapter: ContainerScanAdapter? = null

    /**
     * The navigator stays null unless the host activity implements NavigationProtocol, and in that
     * case back taps do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationProtocol) {
            screenNavigator = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Sout.thisContext(javaClass)
        return inflater.inflate(R.layout.scan_up_paket_layout, container, false)
    }

    /**
     * setupView runs before setupViewModel, so the adapter and progress popup exist before any
     * view model work starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupViewModel()
        setupToolbar()
    }

    open fun setupViewModel(){}

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * This is the ScanCodeResultDelegate entry point. It forwards the raw code unchanged, and the
     * subclass decides what a code means.
     */
    override fun scanResult(code: String) {
        didFindCode(code)
    }

    open fun didTapRowDeleteButton(container: ContainerItemScan){}
    override fun didTapToolbarBackButton() {
        screenNavigator?.gotoPreviousFragment()
    }
    abstract fun didFindCode(code: String)
    abstract fun didTapSubmitButton()

    /**
     * The whole setup is skipped when the fragment has no activity, which leaves rviewAdapter and
     * progress null.
     */
    open fun setupView(view: View) {

        activity?.let { context ->

            setupToolbar()
            val fg = childFragmentManager
            // The scanner is added only when no fragment with that tag exists yet. A repeated
            // setup or a restored child fragment therefore does not stack a second scanner into
            // scan_container.
            if (fg.findFragmentByTag(ScanFragment.TAG) == null) {
                fg.beginTransaction()
                    .add(R.id.scan_container, ScanFragment.newInstance(this), ScanFragment.TAG)
                    .commit()
            }

            // The popup is created per setupView call, and showProgress and hideProgress do
            // nothing on it until this point.
            progress = PopupProgress(context)

            // Row delete callback: notify subclass and confirm with a toast
            rviewAdapter = ContainerScanAdapter { item ->
                item?.let {
                    // Null rows are ignored. For a real row the subclass hook runs first, and then
                    // a toast shows the row's _code.
                    didTapRowDeleteButton(it)
                    context.toast("Container ${item._code} dihapus")
                }
            }
            context.listview
                .layoutManager = LinearLayoutManager(context.listview.ctx, LinearLayoutManager.VERTICAL, false)
            context.listview
                .adapter = rviewAdapter


            // Uses one column with 8 dp spacing converted to pixels for this activity's screen
            // density.
            context.listview.addItemDecoration(
                GridSpacingItemDecoration(
                    1,
                    dpToPx(context, 8), true
                )
            )
            context.submitBtn.text = stringGet(context, R.string.str_save)
            context.submitBtn.click {
                didTapSubmitButton()
            }
            // The screen starts with the reload button hidden, the scanner area shown, and, via
            // hideProgress, the progress and warning hidden.
            context.reloadBtn.gone()
            context.scan_container.visible()
            hideProgress()
        }
    }


    /**
     * This is set only in setupView, so the safe calls below skip the popup if setup never ran.
     */
    private var progress: PopupProgress? = null

    private fun setupContentPadding(){

        activity?.let { context ->

            context.top_space.layoutParams.height = getStatusBarHeight(context)
            // The bottom spacer takes the navigation bar's height only when the device has one,
            // and is 0 otherwise.
            context.bottom_space.layoutParams.height = if (hasNavBar(context,context.resources)) getNavBarHeight(context) else 0
        }
    }


    override fun setupToolbar() {

        activity?.let { context ->
            context.txTitleName.text = stringGet(context, R.string.str_load_container_to_truck)
            context.backBtn.click {
                didTapToolbarBackButton()
            }
        }
    }

    /**
     * view!! throws NullPointerException if this is called before onCreateView or after the view
     * is destroyed. This applies to hideProgress and showWarningMessage as well.
     */
    fun showProgress() {
        view!!.progress_layout.visible()
        view!!.progressCircle.visible()
        view!!.warningLayout.gone()
        progress?.showProgress()
    }

    fun hideProgress() {
        view!!.progress_layout.gone()
        view!!.progressCircle.gone()
        view!!.warningLayout.gone()
        progress?.hideProgress()
    }

    /**
     * showWarningMessage(true, "x") hides the list and shows "x" in the warning area.
     * showWarningMessage(false) hides the warning and shows the list again. Both calls hide the
     * progress layout and the reload button.
     */
    fun showWarningMessage(flag: Boolean, message: String = "") {
        view!!.progress_layout.gone()
        view!!.reloadBtn.gone()
        if (flag) {
            view!!.warningLayout.visible()
            view!!.messageInfoTx.visible()
            view!!.messageInfoTx.text = message
            view!!.listview.gone()
        } else {
            view!!.warningLayout.gone()
            view!!.listview.visible()
        }
    }
}
