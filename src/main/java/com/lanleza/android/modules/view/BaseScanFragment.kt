/*
 * Fragment counterpart of the scan activity, using the same layout and flow with a few
 * differences. Window setup, button wiring and scanner attachment happen in onActivityCreated, and
 * only while a host activity is present. The scanner fragment goes into childFragmentManager.
 * Buttons, spacers and the title are reached through the host activity, while the input and
 * subtitle fields are read from this fragment's own view with view!!. The back button calls
 * didTapBackButton, which does nothing by default.
 */
package com.lanleza.android.modules.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.hideCurrentSoftKeyboard
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible
import kotlinx.android.synthetic.main.activity_scan_shipment_layout.*
import kotlinx.android.synthetic.main.activity_scan_shipment_layout.view.*
import kotlin.properties.Delegates

abstract class BaseScanFragment : Fragment(), ScanCodeResultDelegate {

    var progressView: PopupProgress? = null

    /**
     * The observer touches view!!, so assigning before onCreateView returns or after the view is
     * destroyed throws a NullPointerException.
     */
    var subtitleText: String by Delegates.observable("") { _, _, _ ->
        setupSubtitleScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no activity is attached here, progressView stays null, and showProgress and
        // hideProgress then do nothing.
        activity?.let {
            progressView = PopupProgress(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_scan_shipment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup happens here because it needs both the host activity and this fragment's inflated
        // view.
        setupView()
        onCreatedFragment(savedInstanceState)
    }

    open fun onCreatedFragment(savedInstanceState: Bundle?) {}

    abstract fun titleScreen(): String

    override fun scanResult(code: String) {
        Sout.log("Scan", code)
        // view!! throws if a scan result arrives while the fragment has no view, for example after
        // onDestroyView.
        view!!.edInputCode.setText(code)
    }

    open fun showProgress() {
        activity?.let {
            progressView?.showProgress(it.stringGet(R.string.str_loading_data))
        }
    }

    open fun hideProgress() {
        progressView?.hideProgress()
    }

    open fun showMessage(message: String, title: String?) {
        activity?.let {
            it.showPopupMessage(title, message)
        }
    }

    fun resetInputCode() {
        view!!.edInputCode.setText("")
    }

    private fun setupView() {

        // Without a host activity, the whole setup is skipped, so no buttons are wired and no
        // scanner is added.
        activity?.let {

            it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it.window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
            }

            val scanFragmentTag = ScanFragment.TAG
            // Using childFragmentManager ties the scanner to this fragment's lifecycle. The tag
            // check prevents a duplicate after state is restored.
            if (childFragmentManager.findFragmentByTag(scanFragmentTag) == null) {
                val fragment =
                    ScanFragment.newInstance(
                        this,
                        true
                    )
                childFragmentManager.beginTransaction()
                    .add(R.id.content_layout, fragment, scanFragmentTag)
                    .commit()
            }

            it.backBtn.click {
                didTapBackButton()
            }

            it.scanBtn.click {
                scanButtonTapped()
            }

            it.topSpace.layoutParams.height = it.getStatusBarHeight()
            it.bottomSpace.layoutParams.height = if (it.hasNavBar(it.resources)) it.getNavBarHeight() else 0

            it.txSubtitleName.gone()

            it.txTitleName.setText(titleScreen())

        }
    }

    /**
     * This is a no-op unless a subclass overrides it.
     */
    open fun didTapBackButton() {}

    private fun scanButtonTapped() {

        val inputCode = view!!.edInputCode.text.toString()
        // Blank input is ignored. hideCurrentSoftKeyboard is skipped when the fragment is
        // detached, but scanResult still runs.
        if (inputCode.isNotEmpty()) {
            activity?.hideCurrentSoftKeyboard()
            this.scanResult(inputCode)
        }
    }

    /**
     * This behaves like the activity version. An empty subtitleText hides the view, and any other
     * text is shown.
     */
    fun setupSubtitleScreen() {

        if (subtitleText.isEmpty()) {
            view!!.txSubtitleName.gone()
        }
        else {
            view!!.txSubtitleName.text = subtitleText
            view!!.txSubtitleName.visible()
        }
    }

    /**
     * This is equivalent to assigning subtitleText, and it triggers the observer that refreshes
     * the view.
     */
    fun updateSubtitle(subtitle: String) {
        subtitleText = subtitle
    }

}
