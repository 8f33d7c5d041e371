/*
 * Hosts a ZXing camera scanner and a manual code-entry field, and hands each single code to the
 * subclass through didSetCode. onViewCreated calls setupView, which creates the scanner view,
 * wires the toggle, flash, permission and scan buttons, and checks permissions. onResume and
 * onPause start and stop the camera, with isActiveScan deciding whether it restarts. handleResult
 * gives sound and vibration feedback, writes the code into the text field and calls didSetCode.
 * The title and subtitle properties write into the view on assignment, so they need the view to
 * exist first.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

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
import com.lanleza.android.utils.extension.playScanSound
import com.lanleza.android.utils.extension.vibrateDevice
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.hideCurrentSoftKeyboard
import com.lanleza.android.utils.extension.requestCameraPermission
import com.lanleza.android.utils.extension.drawableGet
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.getNavBarHeight

import kotlin.properties.Delegates

import me.dm7.barcodescanner.zxing.ZXingScannerView

abstract class BaseScannerForSingleItem : Fragment(), ZXingScannerView.ResultHandler {

    var progressView: PopupProgress? = null

    private var scannerView: ZXingScannerView? = null
    /**
     * Holds the visibility toggle's state, and onResume reads it, so a camera the user switched
     * off stays off after the fragment resumes.
     */
    private var isActiveScan = false
    /**
     * Mirrors the torch state. didTapflashButton flips it and then passes it to the scanner.
     */
    private var isFlashDidActive = false

    private var activeImage: Drawable? = null
    private var inactiveImage: Drawable? = null

    private var flashOnImage: Drawable? = null
    private var flashOffImage: Drawable? = null

    /**
     * Receives either a scanned text ("-" when the result has no text) or non-empty text typed
     * into edInputCode.
     */
    abstract fun didSetCode(code: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached yet, because PopupProgress is built from the
        // activity.
        val activity = activity ?: throw Exception("Invalid Activity")
        progressView = PopupProgress(activity)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scanner_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    //for scan camera only
    override fun onResume() {
        super.onResume()
        activity?.let {
            scannerView?.let { cam ->
                cam.setResultHandler(this)
                if (isActiveScan) {
                    cam.startCamera()
                }
            }
        }
    }

    //for scan camera only
    override fun onPause() {
        super.onPause()
        // Stops the camera even when scanning is already off, so a paused fragment never holds the
        // camera.
        scannerView?.stopCamera()
    }

    //for camera permission
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // Only CAMERA_REQUEST_CODE re-checks permissions. Other codes go straight to super.
            Const.CAMERA_REQUEST_CODE -> {
                checkingCameraPermission()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun handleResult(scanResult: Result?) {
        activity?.let {
            playScanSound(it)
            vibrateDevice(it)
            // After a result, the preview is resumed only after 1000 ms, which gives a one-second
            // gap before the next code can be read.
            postDelayed(1000) {
                scannerView?.resumeCameraPreview(this)
            }
        }
        // A null result or one without text still reaches didSetCode as "-".
        val scannedResult = scanResult?.text ?: "-"

        shout("Scan", scannedResult)

        //set code to text field and call method did set code
        view!!.findViewById<AppCompatEditText>(R.id.edInputCode)
            .setText(scannedResult)

        didSetCode(scannedResult)
    }

    private fun didTapScanButton() {
        activity?.let {
            val inputLay = it.findViewById<AppCompatEditText>(R.id.edInputCode)
            val code = inputLay.text.toString()
            // Empty input is ignored, and no callback fires.
            if (code.isNotEmpty()) {
                hideCurrentSoftKeyboard(it)
                didSetCode(code)
            }
        }
    }

    private fun didTapVisibleButton() {
        // Each branch updates the button image and the camera, then yields the new state, so the
        // flag and the camera stay in step.
        isActiveScan = if (isActiveScan) {
            view!!.findViewById<AppCompatImageButton>(R.id.visible_btn)
                .setImageDrawable(inactiveImage)
            scannerView?.stopCamera()
            false
        } else {
            view!!
                .findViewById<AppCompatImageButton>(R.id.visible_btn)
                .setImageDrawable(activeImage)

            scannerView?.startCamera()
            true
        }
    }

    private fun didTapflashButton() {
        isFlashDidActive = if (isFlashDidActive) {
            view!!.findViewById<AppCompatImageButton>(R.id.flash_btn)
                .setImageDrawable(flashOffImage)
            false
        } else {
            view!!
                .findViewById<AppCompatImageButton>(R.id.flash_btn)
                .setImageDrawable(flashOnImage)
            true
        }
        // Called after the flag flips, so the scanner gets the new state, e.g. false → true turns
        // the torch on.
        scannerView?.setFlash(isFlashDidActive)
    }

    private fun setupView() {
        activity?.let { act ->
            activeImage = drawableGet(act, R.drawable.active_vis)
            inactiveImage = drawableGet(act, R.drawable.inactive_vis)

            flashOnImage = drawableGet(act, R.drawable.ic_flash_on)
            flashOffImage = drawableGet(act, R.drawable.ic_flash_off)

            // A new scanner view is created and added to scanner_content on each setupView call.
            scannerView = ZXingScannerView(act)

            act
                .findViewById<FrameLayout>(R.id.scanner_content)
                .addView(scannerView)

            // Scanning starts on, and the camera itself starts in onResume, which runs after
            // onViewCreated.
            isActiveScan = true

            act
                .findViewById<AppCompatImageButton>(R.id.visible_btn)
                .setImageDrawable(activeImage)

            act.findViewById<AppCompatImageButton>(R.id.visible_btn).click {
                didTapVisibleButton()
            }

            act
                .findViewById<AppCompatImageButton>(R.id.flash_btn)
                .setImageDrawable(flashOffImage)

            act.findViewById<AppCompatImageButton>(R.id.flash_btn).click {
                didTapflashButton()
            }

            // Hides the shared layout's parts that single-item scanning does not use.
            act.findViewById<RelativeLayout>(R.id.button_container).gone()
            act.findViewById<LinearLayout>(R.id.tx_last_scan_container).gone()
            act.findViewById<RelativeLayout>(R.id.button_next_layout).gone()
            act.findViewById<ImageView>(R.id.img_arrow_up).gone()
            act.findViewById<Button>(R.id.cameraPermBtn).click {
                requestCameraPermission(this)
            }

            // Chooses between showing the scanner frame and the permission prompt.
            // onRequestPermissionsResult runs it again after the user answers.
            checkingCameraPermission()

            val params = act.findViewById<RelativeLayout>(R.id.topSpace).layoutParams

            // The top spacer takes the status bar's height so the content sits below it.
            params.height = act.getStatusBarHeight()

            act.findViewById<RelativeLayout>(R.id.bottomSpace).layoutParams.height =
                if(act.hasNavBar(act.resources)) act.getNavBarHeight() else 0

            // Assigning "" triggers the observer, which hides the subtitle until a subclass sets
            // one.
            subtitleTextString = ""

            act.findViewById<AppCompatImageButton>(R.id.scanBtn).click {
                didTapScanButton()
            }
        }
    }

    /**
     * Every assignment, even of the same value, rewrites txTitleName. This needs the view, because
     * setupTitleScreen uses view!!.
     */
    var titleTextString: String by Delegates.observable("") { _, _, _ ->
       setupTitleScreen()
    }

    var subtitleTextString: String by Delegates.observable("") { _, _, _ ->
        setupSubtitleScreen()
    }

    private fun setupTitleScreen() {
        view!!
            .findViewById<AppCompatTextView>(R.id.txTitleName)
            .text = titleTextString
    }

    private fun setupSubtitleScreen() {
        // An empty subtitle hides the text view. Any other value is written in and the view is
        // shown again.
        if(subtitleTextString.isEmpty()) {
            view!!
                .findViewById<AppCompatTextView>(R.id.txSubtitleName)
                .gone()
        } else {
            view!!
                .findViewById<AppCompatTextView>(R.id.txSubtitleName)
                .text = subtitleTextString

            view!!
                .findViewById<AppCompatTextView>(R.id.txSubtitleName)
                .visible()
        }
    }

    private fun checkingCameraPermission() {
        activity?.let { act ->
            val cameraPermission =
                ActivityCompat.checkSelfPermission(act, Manifest.permission.CAMERA)
            val readStorage = ActivityCompat.checkSelfPermission(
                act,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writeStorage = ActivityCompat.checkSelfPermission(
                act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            // All three permissions must be granted. If any one is denied, the scanner is hidden
            // and the permission layout is shown.
            val isGranted = cameraPermission == PackageManager.PERMISSION_GRANTED &&
                    readStorage == PackageManager.PERMISSION_GRANTED &&
                    writeStorage == PackageManager.PERMISSION_GRANTED

            showCamera(isGranted)
            showCameraPermissionLayout(!isGranted)
        }

    }

    private fun showCamera(state: Boolean) {
        view!!.findViewById<FrameLayout>(R.id.scanner_content).visibility =
            if (state) View.VISIBLE else View.GONE
    }

    private fun showCameraPermissionLayout(state: Boolean) {
        view!!.findViewById<LinearLayout>(R.id.camera_permission_layout).visibility =
            if (state) View.VISIBLE else View.GONE
    }

}
