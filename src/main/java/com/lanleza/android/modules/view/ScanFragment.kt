/*
 * Embeds a ZXing camera scanner in this fragment, lets the user turn the preview and the torch on
 * and off with two image buttons, and passes each decoded code's text to a ScanCodeResultDelegate.
 * onViewCreated finds the delegate, builds the scanner view, wires the buttons and checks
 * permissions. onResume registers this fragment as the result handler and starts the camera only
 * while isActiveScan is true; onPause stops it. After each result the preview resumes after a
 * delay, so scanning continues without user action.
 */
package com.lanleza.android.modules.view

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

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.google.zxing.Result
import com.lanleza.android.R
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.drawableGet
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.playScanSound
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.requestCameraPermission
import com.lanleza.android.utils.extension.vibrateDevice

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanFragment : Fragment(), ZXingScannerView.ResultHandler {

    /**
     * Receives the decoded text; set by newInstance, otherwise resolved in onViewCreated, and may
     * stay null.
     */
    private var delegate : ScanCodeResultDelegate? = null
    private var scannerView : ZXingScannerView? = null
    /**
     * When true on a device with a navigation bar, onResume sizes bottomSpace to the nav bar
     * height; otherwise that height is 0.
     */
    private var bottomPaddingState = false
    private var flashOn = false
    /**
     * The user's on/off choice for the preview, kept across pause and resume so onResume does not
     * restart a camera the user turned off.
     */
    private var isActiveScan = false
    private var activeImage : Drawable? = null
    private var inactiveImage : Drawable? = null
    private var flashOnImage : Drawable? = null
    private var flashOffImage : Drawable? = null

    companion object {
        val TAG = ScanFragment::class.java.simpleName

        /**
         * The delegate and padding flag live in fields, not in arguments, so an instance recreated
         * by the system through the empty constructor has neither; it then reports to its holder.
         */
        fun newInstance(scanCodeResultDelegate: ScanCodeResultDelegate, isWithBottomSpace: Boolean = false): Fragment {
            val scanner = ScanFragment()
            scanner.delegate = scanCodeResultDelegate
            scanner.setupPaddingBottom(isWithBottomSpace)
            return scanner
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scan_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast leaves delegate null when neither the parent fragment nor the activity
        // implements the interface, and results are then dropped.
        if (delegate == null) delegate = (parentFragment ?: activity) as? ScanCodeResultDelegate

        val activity = activity ?: return
        activeImage = activity.drawableGet(R.drawable.active_vis)
        inactiveImage = activity.drawableGet(R.drawable.inactive_vis)
        flashOnImage = activity.drawableGet(R.drawable.ic_flash_on)
        flashOffImage = activity.drawableGet(R.drawable.ic_flash_off)

        val scanView = ZXingScannerView(activity)
        scannerView = scanView
        // Views here are looked up through the activity's whole hierarchy, not through this
        // fragment's own view.
        activity.findViewById<FrameLayout>(R.id.scanner_content).addView(scanView)

        // Each new view starts in the active state with the torch icon off, matching flashOn's
        // initial false.
        isActiveScan = true
        activity.findViewById<AppCompatImageButton>(R.id.visible_btn).setImageDrawable(activeImage)
        activity.findViewById<AppCompatImageButton>(R.id.visible_btn).click {
            visibleBtnTapped()
        }

        activity.findViewById<AppCompatImageButton>(R.id.flash_btn).setImageDrawable(flashOffImage)
        activity.findViewById<AppCompatImageButton>(R.id.flash_btn).click {
            flashBtnTapped()
        }

        activity.findViewById<Button>(R.id.cameraPermBtn).click {
            requestCameraPermission()
        }

        // Decides at once whether the scanner or the permission prompt is visible.
        checkingCameraPermission()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    override fun onResume() {
        super.onResume()

        activity?.run {

            if (hasNavBar(resources)) {
                val paddingLayout = findViewById<RelativeLayout>(R.id.bottomSpace)
                // For example, with bottomPaddingState false the spacer collapses to 0 even when a
                // nav bar exists.
                paddingLayout.layoutParams.height = if (bottomPaddingState) getNavBarHeight() else 0
            }

            scannerView?.run {
                // The handler is registered before the camera starts, so the first decoded frame
                // reaches handleResult.
                setResultHandler(this@ScanFragment)

                if (isActiveScan) {
                    startCamera()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            // Only the camera request code triggers a recheck; results for other codes just go to
            // the superclass.
            Const.CAMERA_REQUEST_CODE -> checkingCameraPermission()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The delegate is called right away, before the delayed preview resume; a null result or null
     * text is reported as "-".
     */
    override fun handleResult(scanResult: Result?) {
        activity?.run {
            playScanSound()
            vibrateDevice()

            // Resume scanning after a short pause
            postDelayed(1000L) {
                scannerView?.resumeCameraPreview(this@ScanFragment)
            }
        }
        delegate?.scanResult(scanResult?.text?.toString() ?: "-")
    }

    fun setupPaddingBottom(state: Boolean) {
        bottomPaddingState = state
    }

    private fun flashBtnTapped() {
        // The icon is swapped to the new state and then the flag is pushed to the scanner, so a
        // tap while on shows the off icon and turns the torch off.
        flashOn = if (flashOn) {
            requireView().findViewById<AppCompatImageButton>(R.id.flash_btn).setImageDrawable(flashOffImage)
            false
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.flash_btn).setImageDrawable(flashOnImage)
            true
        }

        scannerView?.flash = flashOn
    }

    private fun visibleBtnTapped() {
        // Turning the preview off stops the camera, and onResume will not restart it until the
        // user taps again.
        isActiveScan = when (isActiveScan) {
            false -> {
                requireView().findViewById<AppCompatImageButton>(R.id.visible_btn).setImageDrawable(activeImage)
                scannerView?.startCamera()
                true
            }
            true -> {
                requireView().findViewById<AppCompatImageButton>(R.id.visible_btn).setImageDrawable(inactiveImage)
                scannerView?.stopCamera()
                false
            }
        }
    }

    private fun checkingCameraPermission() {
        val activity = activity ?: return
        val cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        val readStoragePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStoragePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // All three permissions must be granted: with camera granted but either storage permission
        // denied, the scanner is hidden and the permission layout shown.
        val permissionState = (cameraPermission == PackageManager.PERMISSION_GRANTED) && (readStoragePermission == PackageManager.PERMISSION_GRANTED) &&
                (writeStoragePermission == PackageManager.PERMISSION_GRANTED)

        showCamera(permissionState)
        showCameraPermissionLayout(!permissionState)
    }

    private fun showCamera(state: Boolean) {
        val layout = requireView().findViewById<FrameLayout>(R.id.scanner_content)
        layout.visibility = if (state) View.VISIBLE else View.GONE
    }

    private fun showCameraPermissionLayout(state: Boolean) {
        val layout = requireView().findViewById<LinearLayout>(R.id.camera_permission_layout)
        layout.visibility = if (state) View.VISIBLE else View.GONE
    }

}
