/*
 * Lets the user supply a UFN code either from an embedded camera scanner or by typing it, then
 * reports the code to scanUFNDelegate and leaves the screen. The child ScanFragment gets this
 * fragment as its result delegate and is added only once, so a recreated view keeps the existing
 * scanner. Leaving goes through the activity's onBackPressed. When the host is a
 * ShipmentsTransportActivity with a non-empty back stack, that call comes back here as
 * didPressBackButton, which asks screenNavigator to pop. The toolbar views belong to the activity
 * layout and are looked up there.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.CustomToolbar
import com.lanleza.android.modules.view.ScanCodeResultDelegate
import com.lanleza.android.modules.view.ScanFragment
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.hideCurrentSoftKeyboard
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.vibrateDevice

class ScanUFNFragment : Fragment(), CustomToolbar,
    ActivityEventProtocol,
    ScanCodeResultDelegate {

    /**
     * Set only when the host implements NavigationProtocol. Otherwise didPressBackButton does
     * nothing.
     */
    private var screenNavigator: NavigationProtocol? = null
    /**
     * Public so the caller can assign it. While it is null, a found code reaches no one, but the
     * screen still closes.
     */
    var scanUFNDelegate: ScanUFNProtocol? = null

    companion object {
        val TAG = ListUfnLoadingTaskFragment::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Sout.thisContext(javaClass)
        if (context is NavigationProtocol) {
            screenNavigator = context
        }
        // Registering here lets ShipmentsTransportActivity forward back presses to this fragment
        // while its back stack is not empty; the fragment then pops it through screenNavigator.
        if (context is ShipmentsTransportActivity) {
            context.activityEvent = this
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ufn_scan_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child fragment manager restores the ScanFragment after recreation, so adding one
        // without this tag check would stack a second scanner.
        if (childFragmentManager.findFragmentByTag(ScanFragment.TAG) == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.content_layout,
                    ScanFragment.newInstance(
                        this,
                        false
                    ),
                    ScanFragment.TAG
                )
                .commit()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.scanBtn).click {
            didTapScanButton()
        }
        //Setup Toolbar
        setupToolbar()

    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    /**
     * Looks up views on the activity rather than on this fragment's view, so the host layout must
     * contain txTitleName, txSubtitleName and backBtn.
     */
    override fun setupToolbar() {
        activity?.let { act ->
            act.findViewById<AppCompatTextView>(R.id.txTitleName).text = "Scan UFN Code"
            act.findViewById<AppCompatTextView>(R.id.txSubtitleName).text = "Unique Flight Number"
            act.findViewById<AppCompatImageButton>(R.id.backBtn).click {
                didTapToolbarBackButton()
            }
        }
    }

    /**
     * Shared by the camera scanner and the typed-code path. The delegate is told first, and the
     * screen backs out 300 ms later.
     */
    override fun scanResult(code: String) {
        scanUFNDelegate?.didFindUFNCode(code)
        postDelayed(300L) { didTapToolbarBackButton() }
    }

    override fun didPressBackButton() {
        screenNavigator?.gotoPreviousFragment()
    }

    override fun didTapToolbarBackButton() {
        activity?.onBackPressed()
    }

    /**
     * Any non-empty text counts as a code, including whitespace only; for example, " " has length
     * 1. The device vibrates just as it would for a scan.
     */
    private fun didTapScanButton() {
        val act = activity ?: return
        act.hideCurrentSoftKeyboard()
        val edt = act.findViewById<AppCompatEditText>(R.id.edInputCode)
        val code = edt.text.toString()
        if (code.length > 0) {
            act.vibrateDevice()
            scanResult(code)
        }
    }

    /**
     * Sizes the top spacer to the status bar height, and the bottom spacer to the nav bar height
     * or to 0 when the device has no nav bar.
     */
    private fun setupContentPadding() {
        activity?.let { act ->
            act.findViewById<RelativeLayout>(R.id.top_space).let {
                it.layoutParams.height = act.getStatusBarHeight()
            }
            act.findViewById<RelativeLayout>(R.id.bottom_space).let {
                it.layoutParams.height = if (act.hasNavBar(act.resources)) {
                    act.getNavBarHeight()
                } else {
                    0
                }
            }

        }

    }
}
