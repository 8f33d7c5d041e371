/*
 * Provides a base screen for code scanning. On creation it inflates the shared scan layout,
 * configures the window, attaches a ScanFragment once under its tag, wires the back and scan
 * buttons, and then hands control to subclasses through onCreateActivity. A code reaches
 * scanResult either through the delegate callback or from the scan button reading the typed text,
 * and it is written into edInputCode. Subclasses supply titleScreen and may override scanResult
 * and the progress and message helpers. Setting subtitleText shows or hides the subtitle view.
 */
package com.lanleza.android.modules.view

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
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
import kotlin.properties.Delegates

abstract class BaseScanActivity : AppCompatActivity(), ScanCodeResultDelegate {

    var progressView: PopupProgress? = null

    /**
     * Every assignment runs setupSubtitleScreen, even when the value is unchanged. The observer
     * reads txSubtitleName, so assign this only after onCreate has set the content view.
     */
    var subtitleText: String by Delegates.observable("") { _, _, _ ->
        setupSubtitleScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_shipment_layout)
        setupView()
        // Runs after setupView, so subclasses already see wired buttons and the attached scanner
        // fragment.
        onCreateActivity(savedInstanceState)
    }

    open fun onCreateActivity(savedInstanceState: Bundle?) {}

    abstract fun titleScreen(): String

    override fun scanResult(code: String) {
        Sout.log("Scan", code)
        // This only fills the input field. Subclasses override it to act on the code and can call
        // super to keep the code displayed.
        edInputCode.setText(code)
    }

    open fun showProgress() {
        progressView?.showProgress(this.stringGet(R.string.str_loading_data))
    }

    open fun hideProgress() {
        progressView?.hideProgress()
    }

    open fun showMessage(message: String, title: String?) {
        this.showPopupMessage(title, message)
    }

    fun resetInputCode() {
        edInputCode.setText("")
    }

    private fun setupView() {

        progressView = PopupProgress(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        // Check to see if we have a fragment added to our layout
        // If we don't add one
        val scanFragmentTag = ScanFragment.TAG
        // The tag lookup avoids adding a second scanner when the fragment manager has restored one
        // after the activity is recreated.
        if (supportFragmentManager.findFragmentByTag(scanFragmentTag) == null) {
            val fragment =
                ScanFragment.newInstance(
                    this,
                    true
                )
            supportFragmentManager.beginTransaction()
                .add(R.id.content_layout, fragment, scanFragmentTag)
                .commit()
        }

        backBtn.click {
            onBackPressed()
        }

        scanBtn.click {
            scanButtonTapped()
        }

        // The spacers take the status and navigation bar heights, because FLAG_LAYOUT_NO_LIMITS
        // lets the content extend under the system bars.
        topSpace.layoutParams.height = this.getStatusBarHeight()
        bottomSpace.layoutParams.height = if (this.hasNavBar(resources)) this.getNavBarHeight() else 0

        // The subtitle starts hidden and appears only once subtitleText is set to a non-empty
        // value.
        txSubtitleName.gone()
        txTitleName.setText(titleScreen())
    }

    private fun scanButtonTapped() {

        val inputCode = edInputCode.text.toString()
        // Empty input is ignored, so tapping scan with no text neither hides the keyboard nor
        // calls scanResult.
        if (inputCode.isNotEmpty()) {
            this.hideCurrentSoftKeyboard()
            this.scanResult(inputCode)
        }
    }

    /**
     * An empty subtitle hides the view. For example, "ABC" sets the text and makes the view
     * visible, and a later "" hides it again.
     */
    fun setupSubtitleScreen() {

        if (subtitleText.isEmpty()) {
            txSubtitleName.gone()
        }
        else {
            txSubtitleName.text = subtitleText
            txSubtitleName.visible()
        }
    }


}
