/*
 * Hosts the container scan screen. It reads a JSON string extra, parses it into a
 * containers-loading event, and hands that event's containers to a new
 * ScanContainerCallTransportScreen fragment that it attaches. Back presses go to whatever listener
 * is stored in activityEvent.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck

import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.model.event.Events
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.attachInitialFragment

class ScanContainerLoadingToTruckActivity: BaseActivity() {
    var activityEvent : ActivityEventProtocol? = null

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        val payload = intent?.getStringExtra("containers_loading")
        // The extra must be present, and the parsed event must be non-null, or the force-unwraps
        // throw.
        val event = LibraryApi.shared.convertToObject(json = payload!!, Events.ContainersLoading::class.java)

        val scanContainerCallTransportScreen = ScanContainerCallTransportScreen()
        // The containers are assigned before the fragment is attached.
        scanContainerCallTransportScreen.containers = event!!.containers
        attachInitialFragment(
            fragment = scanContainerCallTransportScreen,
            tag = ScanContainerCallTransportScreen.TAG,
            containerAreaId = R.id.fragment_container_layout
        )
    }

    /**
     * Because super is not called, a back press does nothing while activityEvent is null.
     */
    override fun onBackPressed() {
        activityEvent?.didPressBackButton()
    }

    override fun contentViewLayout(): Int {
        return R.layout.activity_fragment
    }
}
