/*
 * Shows a screen for one scanned shipment. It reads the ScanShipment passed in the arguments,
 * stores it as JSON, shows its code and wires the back button. It also builds a two-tab pager and
 * sizes the top and bottom spacers to the system bars. If the "shipment" argument is missing,
 * onViewCreated skips all of this setup and the JSON stays empty. gotoSigningScreen passes that
 * stored JSON on, so it only carries data after the view has been created.
 */
package com.lanleza.android.modules.podCustomer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.lanleza.android.R
import com.lanleza.android.blueprints.PODCustomerProcess
import com.lanleza.android.cores.models.ScanShipmentVM.ScanShipment
import com.lanleza.android.modules.validasiBerat.ShipmentDataScreen
import com.lanleza.android.modules.view.adapters.SwipeAdapter
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.gotoNextFragment
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.stringGet

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.shipment_detail_pod.*

class PODCustomerManageScanPackageScreen: Fragment(), PODCustomerProcess {

    companion object {
        val TAG = PODCustomerManageScanPackageScreen::class.java.simpleName
        /**
         * Stores the shipment under the "shipment" key, which onViewCreated reads back, so the two
         * keys must stay the same.
         */
        fun newInstance(shipment: ScanShipment): Fragment {
            val fragment = PODCustomerManageScanPackageScreen()
            fragment.arguments = Bundle().apply {
                putParcelable("shipment", shipment)
            }
            return fragment
        }
    }

    private var progress: PopupProgress? = null

    private val subs = CompositeDisposable()

    // Stays empty until onViewCreated serialises the shipment. gotoSigningScreen sends whatever
    // value it holds at that moment.
    private var shipmentDataJson = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if no activity is attached when onCreate runs.
        progress = PopupProgress(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shipment_detail_pod, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Sout.thisContext(javaClass)
        val shipment = arguments?.getParcelable<ScanShipment>("shipment")
        // With no shipment, no labels, listeners, pager or padding are set up.
        if (shipment != null) {
            shipmentDataJson = LibraryApi.shared.convertToJson(shipment)
            // The synthetic view ids are looked up with the activity as the receiver.
            activity?.apply {
                shipmentCodeTx.text = shipment.code
                backBtn.click { didTapBackButton() }
                setupViewPager(shipment)
                setupViewModel()
                setupContentPadding()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes every subscription added to subs, and the container can still be used
        // afterwards.
        subs.clear()
    }

    fun gotoSigningScreen() {
        activity?.apply {
            val newFragment = PODCustomerSigningScreen.newInstance(shipmentDataJson)
            val tag = PODCustomerSigningScreen.TAG
            // Adds the signing screen into R.id.content_layout under its TAG.
            gotoNextFragment(this@PODCustomerManageScanPackageScreen, newFragment, tag, R.id.content_layout)
        }
    }
    fun didTapBackButton() {
        activity?.onBackPressed()
    }

    /**
     * SETUP VIEW BASED VM
     */
    private fun setupViewModel() {
        activity?.apply {}
    }

    /**
     * SETUP CONTENT PADDING
     */
    private fun setupContentPadding() {
        activity?.apply {
            // Makes the top spacer as tall as the status bar. The bottom spacer matches the
            // navigation bar, or is 0 when there is none.
            top_space.layoutParams.apply { height = getStatusBarHeight() }
            bottom_space.layoutParams.apply {
                height = if (hasNavBar(resources)) getNavBarHeight() else 0
            }
        }
    }

    /**
     * SETUP VIEW PAGER
     */
    private fun setupViewPager(shipment: ScanShipment) {
        activity?.run {
            // The child fragment manager makes the tab pages children of this fragment.
            vpScreen.adapter = SwipeAdapter(childFragmentManager)
            vpScreen.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            tabLayout.setupWithViewPager(vpScreen)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                // Reselecting a tab moves the pager back to that tab's position.
                override fun onTabReselected(tab: TabLayout.Tab?) { tab?.apply { vpScreen.currentItem = tab.position } }
            })
            (vpScreen.adapter as SwipeAdapter).apply {
                // The order of the calls sets the tab order: the package page is at position 0 and
                // the details page at position 1.
                addFragment(ManagePODPackageScreen.newInstance(shipment), stringGet(this@run, R.string.str_package))
                addFragment(ShipmentDataScreen.newInstance(shipment), stringGet(this@run, R.string.str_details))
            }
        }
    }

    /**
     * CHECK SCANNING PROGRESS
     */
    private fun checkScanningProgress() {
        activity?.apply {

        }
    }
}
