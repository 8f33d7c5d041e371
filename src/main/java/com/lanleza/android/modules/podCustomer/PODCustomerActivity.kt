/*
 * Hosts the POD customer flow. On creation it records the tags of the three fragments it contains
 * and then shows ScanShipmentPODCustomer in content_layout as the first screen. The layout comes
 * from contentViewLayout. The activity is registered with RxBus in onStart and unregistered in
 * onStop, so it is on the bus only while started.
 */
package com.lanleza.android.modules.podCustomer

import android.os.Bundle

import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.blueprints.MainTaskActivity
import com.lanleza.android.blueprints.PODCustomerProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.ActivityFragments
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.attachInitialFragment

class PODCustomerActivity : BaseActivity(), MainTaskActivity, PODCustomerProcess {

    private var shipment: ScanShipmentVM.ScanShipment? = null

    companion object {
        fun traceContext() {
            shout("Activity", "---------------------------")
            traceThisContext(PODCustomerActivity::class.java)
            shout("Activity", "---------------------------")
        }
    }
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        // The fragment tags are mapped before the first fragment is attached.
        this.mapContainedFragments()


        attachInitialFragment(
            this,
            ScanShipmentPODCustomer.newInstance(),
            ScanShipmentPODCustomer.TAG,
            containerAreaId = R.id.content_layout
        )
    }

    override fun contentViewLayout(): Int {
        return R.layout.activity_pod_customer
    }

    override fun mapContainedFragments() {
        // Lists the flow's screens in order (scanning the shipment, managing packages, signing),
        // and the resulting trace is logged.
        val manageList = ActivityFragments()
        manageList.contain(ScanShipmentPODCustomer.TAG)
        manageList.contain(PODCustomerManageScanPackageScreen.TAG)
        manageList.contain(PODCustomerSigningScreen.TAG)

        traceContext()

        shout("Fragments Task", manageList.trace())
    }

    override fun onStart() {
        super.onStart()
        Sout.thisContext(javaClass)

        // Paired with the unregister call in onStop, so each start registers once and each stop
        // removes that registration.
        RxBus.get().register(this);
    }

    override fun onStop() {
        super.onStop()
        RxBus.get().unregister(this);

    }
}
