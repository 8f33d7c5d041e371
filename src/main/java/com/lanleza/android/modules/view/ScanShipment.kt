/*
 * Abstract base for a scan screen that hosts a ScanFragment as a child and shows a title and
 * optional subtitle supplied by subclasses. Codes from the camera and codes typed by hand both go
 * through scanResult, which fills the input field and then calls didScan. onCreate builds the
 * progress popup and calls setupViewModel. onActivityCreated runs setupView and then
 * setupViewModelObserver, so observers attach only after the scanner, listeners and toolbar exist.
 */
package com.lanleza.android.modules.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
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

import kotlin.properties.Delegates
import kotlin.reflect.KProperty

abstract class ScanShipment : Fragment(), ScanCodeResultDelegate {

    /**
     * Delegates.observable runs the callback on every assignment, even with an unchanged value,
     * and the callback needs the view. So assign only after onCreateView.
     */
    private var subtitleText : String by Delegates.observable("") { _: KProperty<*>, _: String, _: String ->
        setupSubtitleScreen()
    }
    private var progressView : PopupProgress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.run {
            progressView = PopupProgress(this)
            // Runs only while an activity is attached, before any view exists.
            setupViewModel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_scan_shipment_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupView()
        setupViewModelObserver()
    }

    abstract fun updateTitleText() : String
    abstract fun updateSubtitleText() : String
    abstract fun didScan(code : String)
    abstract fun didTapBackButton()

    open fun setupViewModel() {}
    open fun setupViewModelObserver() {}

    /**
     * Reached from the child scanner as its delegate and from the manual scan button; the field
     * always shows the last code handled.
     */
    override fun scanResult(code : String) {
        Sout.log("Scan", code)
        requireView().findViewById<AppCompatEditText>(R.id.edInputCode).setText(code)
        didScan(code)
    }

    private fun didTapScanButton() {
        val scanCode = requireView().findViewById<AppCompatEditText>(R.id.edInputCode).text.toString()
        // An empty field is ignored, and the keyboard is hidden only when there is a code to
        // submit.
        if (scanCode.isNotEmpty()) {
            activity?.hideCurrentSoftKeyboard()
            scanResult(scanCode)
        }
    }

    open fun showProgress() {
        activity?.run {
            progressView?.showProgress(stringGet(R.string.str_loading_data))
        }
    }

    open fun hideProgress() {
        progressView?.hideProgress()
    }

    open fun showMessage(message: String, title: String?) {
        val activity = activity ?: return
        activity.showPopupMessage(title, message)
    }

    fun resetInputCode() {
        requireView().findViewById<AppCompatEditText>(R.id.edInputCode).setText("")
    }

    private fun setupWindowConfiguration() {

        activity?.run {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                // FLAG_LAYOUT_NO_LIMITS lets content extend under the system bars, which is why
                // setupContentPadding reserves the status and navigation bar heights.
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    private fun attachScannerFragment() {

        activity ?: return
        // The tag lookup keeps a second scanner from being added when the fragment manager has
        // already restored one. A restored child has no delegate field and picks this fragment up
        // as its parent in onViewCreated.
        val scanFragment = childFragmentManager.findFragmentByTag(ScanFragment.TAG)
        if (scanFragment == null) {
            // true asks the scanner to reserve nav bar space at its bottom.
            val scanner = ScanFragment.newInstance(this, true)
            childFragmentManager.beginTransaction().add(R.id.content_layout, scanner, ScanFragment.TAG).commit()
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
        requireView().findViewById<AppCompatTextView>(R.id.txTitleName).text = updateTitleText()
        // This assignment triggers setupSubtitleScreen, which shows the subtitle again when the
        // text is not empty.
        subtitleText = updateSubtitleText()
    }

    private fun setupContentPadding() {
       activity?.run {

           val topSpace = findViewById<RelativeLayout>(R.id.topSpace)
           val topLp = topSpace.layoutParams
           topLp.height = getStatusBarHeight()

           val bottomLayout = findViewById<RelativeLayout>(R.id.bottomSpace)
           val bottomLp = bottomLayout.layoutParams
           // For example, without a navigation bar the bottom spacer collapses to 0 height.
           bottomLp.height = if (hasNavBar(resources)) getNavBarHeight() else 0
       }
    }

    private fun setupViewActionListener() {
        activity?.run {
            findViewById<AppCompatImageButton>(R.id.backBtn).click {didTapBackButton()}
            findViewById<AppCompatImageButton>(R.id.scanBtn).click {didTapScanButton()}
        }
    }

    private fun setupView() {
        activity ?: return
        // Order matters: the toolbar is set last, after the view and listeners are in place, since
        // setting the subtitle touches the view.
        setupWindowConfiguration()
        attachScannerFragment()
        setupViewActionListener()
        setupContentPadding()
        setupToolbar()
    }

    private fun setupSubtitleScreen() {
        // An empty subtitle hides the line instead of showing a blank row.
        if (subtitleText.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).text = subtitleText
            requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).visible()
        }
    }
}
