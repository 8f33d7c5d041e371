/*
 * Hosts the receiving flow in a single fragment container. On creation it registers the tags of
 * four receiving screens with an ActivityFragments registry, logs that registry together with this
 * activity's context, and then attaches the shipment-scan fragment as the first screen in
 * fragment_container_layout.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.ActivityFragments
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.attachInitialFragment

class ReceivingPackageActivity : BaseActivity(), ReceivingProcess {

    companion object {
        /**
         * Logs this activity's context between two separator lines; the scan fragment also calls
         * it when it is attached to this activity.
         */
        fun traceContext() {
            shout("Activity", "---------------------------")
            traceThisContext(ReceivingPackageActivity::class.java)
            shout("Activity", "---------------------------")
        }
    }

    override fun contentViewLayout(): Int {
        return R.layout.activity_fragment
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        // Runs before the initial fragment is attached, so the registered screen tags are logged
        // before the first screen appears.
        containedFragments()

        attachInitialFragment(this,
                ScanShipmentReceivingFragment.newInstance(),
                ScanShipmentReceivingFragment.TAG, R.id.fragment_container_layout)
    }

    private fun containedFragments () {
        val fragments = ActivityFragments()
        fragments.contain(ScanShipmentReceivingFragment.TAG)
        fragments.contain(ShipmentDetailScreen.TAG)
        fragments.contain(ScanWeightValidationScreen.TAG)
        fragments.contain(PotCustomerScreen.TAG)
        traceContext()
        shout("Fragments", fragments.trace())
    }

}
