/*
 * A fragment form of the truck scanner. It takes a NavigationProtocol from its host when attached
 * and shows ufnCode as the subtitle once created. It only logs scanned codes, and it sends back
 * taps to the navigator's previous fragment.
 */
package com.lanleza.android.modules.scanTruck

import android.content.Context
import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.BaseScanFragment
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.stringGet

class ScanTruckLoadingContainerFragment : BaseScanFragment() {
    
    companion object {
        val TAG = javaClass.simpleName
    }
    private var screenNavigator : NavigationProtocol? = null
    /**
     * This must be set before onCreatedFragment runs, or the subtitle is left unchanged.
     */
    var ufnCode: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Sout.thisContext(javaClass)
        // If the host does not implement NavigationProtocol, screenNavigator stays null and back
        // taps do nothing.
        if (context is NavigationProtocol) {
            this.screenNavigator = context
        }
    }

    override fun onCreatedFragment(savedInstanceState: Bundle?) {
        super.onCreatedFragment(savedInstanceState)
        this.activity?.let {
            this.ufnCode?.let {
                subtitleText = it
            }
        }
    }

    override fun titleScreen(): String {
        // The non-null assertion throws if this is called while the fragment is detached.
        return activity!!.stringGet(R.string.str_scan_truck)
    }

    override fun scanResult(code: String) {
        super.scanResult(code)
        Sout.log("Kode", code)
    }

    override fun didTapBackButton() {
        this.screenNavigator?.gotoPreviousFragment()
    }

}
