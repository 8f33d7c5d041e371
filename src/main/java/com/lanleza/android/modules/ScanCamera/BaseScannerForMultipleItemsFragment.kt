/*
 * Abstract scanner fragment that hands codes, from a ZXing camera view or typed into a text field,
 * to subclasses through didSetCode. setupView runs from onViewCreated: it builds the scanner view,
 * loads the button icons, wires the click handlers and shows either the camera or a permission
 * layout. onResume and onPause start and stop the camera, but onResume only starts it while the
 * visibility toggle is on. After each decode, handleResult plays a sound, vibrates, fills the
 * input field and resumes the preview one second later. Subclasses supply back-stack tags and the
 * result-list fragment that the show-items button swaps in.
 */
package com.lanleza.android.modules.ScanCamera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.google.zxing.Result
import com.lanleza.android.R
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.drawableGet
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.hideCurrentSoftKeyboard
import com.lanleza.android.utils.extension.playScanSound
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.requestCameraPermission
import com.lanleza.android.utils.extension.vibrateDevice
import com.lanleza.android.utils.extension.visible

import kotlin.properties.Delegates

import me.dm7.barcodescanner.zxing.ZXingScannerView

abstract class BaseScannerForMultipleItemsFragment: Fragment(), ZXingScannerView.ResultHandler {

    /**
     * Stays null until setupView runs, and every use goes through a safe call, so camera calls
     * made before the view exists do nothing.
     */
    private var scannerView: ZXingScannerView? = null
    private var activeImage:  Drawable? = null
    private var inactiveImage:  Drawable? = null
    private var flashOnImage:  Drawable? = null
    private var flashOffImage:  Drawable? = null
    /**
     * Set true in setupView and flipped by the visibility button; onResume restarts the camera
     * only while it is true, so a camera the user turned off stays off after returning.
     */
    private var isActiveScan : Boolean = false
    /**
     * Starts false to match the flash-off icon that setupView sets, and didTapflashButton keeps
     * the two in step.
     */
    private var isFlashDidActive : Boolean = false
    /**
     * Built in onCreate from the host activity and public so subclasses can use it.
     */
    var progressView: PopupProgress? = null

//==================================================================
// ABSTRACT FUNCTION FOR EXTENDING
//==================================================================

    abstract fun didSetCode(code: String)
    /**
     * This tag names the back-stack entry added when the result list is shown.
     */
    abstract fun setupScanFragmentTag(): String
    abstract fun setupFragmentListResult(): Fragment
    abstract fun setupFragmentListResultTag(): String

//==================================================================
// PROPERTIES FUNCTION
//==================================================================

    private val getScanFragmentTag: String get() { return setupScanFragmentTag() }
    /**
     * Each read calls setupFragmentListResult again, so every tap uses whatever instance the
     * subclass returns at that moment.
     */
    private val getFragmentListResult: Fragment get() { return setupFragmentListResult() }
    private val getFragmentListResultTag: String get() { return setupFragmentListResultTag() }

//==================================================================
// LIFECYCLE
//==================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails fast if the fragment is not attached, because PopupProgress needs the activity.
        val activity = activity ?: throw Exception("Invalid Activity")
        progressView = PopupProgress(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scanner_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onResume() {
        super.onResume()

        activity?.let { act ->
            scannerView?.setResultHandler(this)
            if(isActiveScan) {
                scannerView?.startCamera()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permissions are re-checked only for CAMERA_REQUEST_CODE. Other codes just reach the
        // superclass.
        if (requestCode == Const.CAMERA_REQUEST_CODE) checkingCameraPermission()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

//==================================================================
// ZXingScannerView.ResultHandler FUNCTION
//==================================================================

    override fun handleResult(scanResult: Result?) {
        activity?.let { activity ->
            activity.playScanSound()
            activity.vibrateDevice()

            // ZXingScannerView delivers one result and then waits for resumeCameraPreview, so this
            // one-second delay keeps the same code from being read again at once.
            postDelayed(1000L) {
                scannerView?.resumeCameraPreview(this)
            }
        }

        // A null result becomes "-", which is still written to the field and passed to didSetCode.
        val strResult = scanResult?.text ?: "-"

        shout("Scan", strResult)

        // requireView throws if a result arrives after the fragment's view has been destroyed.
        requireView().findViewById<AppCompatEditText>(R.id.edInputCode).setText(strResult)

        didSetCode(strResult)
    }


//==================================================================
// TAPPED AN BTN
//==================================================================

    private fun didTapScanButton() {
        activity?.let { act->
            val edView = act.findViewById<AppCompatEditText>(R.id.edInputCode)
            val strResult = edView.text.toString()
            // Empty input is ignored, but whitespace-only text has a count above zero and is
            // passed on.
            if (strResult.count() > 0) {
                act.hideCurrentSoftKeyboard()
                didSetCode(strResult)
            }
        }
    }

    private fun didTapShowItemsButton() {
        activity?.let { act->
            act.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_bottom,
                    R.anim.exit_to_top,
                    R.anim.enter_from_top,
                    R.anim.exit_to_bottom
                )
                .addToBackStack(getScanFragmentTag)
                .replace(R.id.fragment_container_layout, getFragmentListResult, getFragmentListResultTag)
                .commit()
        }
    }

    private fun didTapVisibleButton() {
        // Each tap swaps the icon, the camera state and the flag together, so they stay matched;
        // the flag also decides whether onResume restarts the camera.
        if(isActiveScan) {
            requireView().findViewById<AppCompatImageButton>(R.id.visible_btn).setImageDrawable(inactiveImage)
            scannerView?.stopCamera()
            isActiveScan = false
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.visible_btn).setImageDrawable(activeImage)
            scannerView?.startCamera()
            isActiveScan = true
        }
    }

    private fun didTapflashButton() {
        if(isFlashDidActive) {
            requireView().findViewById<AppCompatImageButton>(R.id.flash_btn).setImageDrawable(flashOffImage)
            isFlashDidActive = false
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.flash_btn).setImageDrawable(flashOnImage)
            isFlashDidActive = true
        }
        // Applied after the flip, so the flash follows the new state; from false, a tap sets true
        // and turns the flash on.
        scannerView?.setFlash(isFlashDidActive)
    }

//==================================================================
//  VIEW SETUP
//==================================================================

    private fun setupView() {
        activity?.let { act ->
            activeImage = act.drawableGet(R.drawable.active_vis)
            inactiveImage = act.drawableGet(R.drawable.inactive_vis)

            flashOnImage = act.drawableGet(R.drawable.ic_flash_on)
            flashOffImage = act.drawableGet(R.drawable.ic_flash_off)

            scannerView = ZXingScannerView(act)
            // The scanner is added in code into the scanner_content frame, which
            // checkingCameraPermission shows or hides.
            act.findViewById<FrameLayout>(R.id.scanner_content).addView(scannerView)

            // Scanning starts on by default, matching the active icon set below.
            isActiveScan = true
            act.findViewById<AppCompatImageButton>(R.id.visible_btn).setImageDrawable(activeImage)
            act.findViewById<AppCompatImageButton>(R.id.visible_btn).click {
                didTapVisibleButton()
            }

            act.findViewById<AppCompatImageButton>(R.id.flash_btn).setImageDrawable(flashOffImage)
            act.findViewById<AppCompatImageButton>(R.id.flash_btn).click {
                didTapflashButton()
            }

            act.findViewById<Button>(R.id.cameraPermBtn).click {
                this.requestCameraPermission()
            }

            // Runs on every view creation and again after a camera permission result, so granting
            // access swaps the permission layout for the camera.
            checkingCameraPermission()

            // The spacers pad the layout for the status bar and, only when a navigation bar
            // exists, for its height; otherwise the bottom one is 0.
            act.findViewById<RelativeLayout>(R.id.topSpace).layoutParams.height = getStatusBarHeight(act)
            act.findViewById<RelativeLayout>(R.id.bottomSpace).layoutParams.height = if (hasNavBar(act, act.resources)) getNavBarHeight(act) else 0

            // Assigning fires the observer, which hides the subtitle while it is empty; this works
            // because setupView runs after the view exists.
            subtitleTextString = ""

            act.findViewById<AppCompatImageButton>(R.id.scanBtn).click {
                didTapScanButton()
            }

            act.findViewById<AppCompatButton>(R.id.button_show_items).click {
                didTapShowItemsButton()
            }
        }
    }

    /**
     * The observer runs on every assignment, even with the same value, and calls requireView, so
     * setting this before onViewCreated throws.
     */
    var titleTextString: String by Delegates.observable("") { _, _, _ -> setupTitleScreen() }
    internal fun setupTitleScreen() {
        requireView().findViewById<AppCompatTextView>(R.id.txTitleName).text = this.titleTextString
    }

    var subtitleTextString: String by Delegates.observable("") { _, _, _ -> setupSubtitleScreen() }
    internal fun setupSubtitleScreen() {
        // An empty subtitle hides the view; a later non-empty value sets the text and makes it
        // visible again.
        if (this.subtitleTextString.count() == 0) {
            requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
            return
        }

        requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).text = this.subtitleTextString
        requireView().findViewById<AppCompatTextView>(R.id.txSubtitleName).visible()
    }

    private fun checkingCameraPermission() {
        activity?.let { act->
            var cameraPermissionState = ActivityCompat.checkSelfPermission(act, Manifest.permission.CAMERA)
            // Camera, read-storage and write-storage access must all be granted before the camera
            // is shown.
            var readExtPermissionState = ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE)
            var writeExtPermissionState = ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            var isPermissionEnable = true

            // The first denied permission in order clears the flag; for example, camera granted
            // and read denied gives false, and the write check is skipped.
            if (cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
                isPermissionEnable = false
            } else if (readExtPermissionState != PackageManager.PERMISSION_GRANTED) {
                isPermissionEnable = false
            } else if (writeExtPermissionState != PackageManager.PERMISSION_GRANTED) {
                isPermissionEnable = false
            }

            showCamera(isPermissionEnable)

            // The flag is inverted so that the permission layout shows exactly when the camera
            // frame is hidden, and never both.
            isPermissionEnable = !isPermissionEnable

            showCameraPermissionLayout(isPermissionEnable)
        }
    }

    private fun showCamera(state: Boolean) {
        this.requireView().findViewById<FrameLayout>(R.id.scanner_content).visibility = if (state) View.VISIBLE else View.GONE
    }

    private fun showCameraPermissionLayout(state: Boolean) {
        this.requireView().findViewById<LinearLayout>(R.id.camera_permission_layout).visibility = if (state) View.VISIBLE else View.GONE
    }
}
