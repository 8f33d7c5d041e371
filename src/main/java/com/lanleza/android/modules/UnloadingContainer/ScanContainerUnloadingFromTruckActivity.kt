/*
 * Hosts the container scan for unloading from a truck. It reads the ufn and a serialized list of
 * loaded containers from the launching intent, converts that string through LibraryApi into
 * Events.ContainersLoading, and attaches a ScanContainerUnloading fragment that carries both.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.os.Bundle

import com.lanleza.android.R
import com.lanleza.android.model.event.Events
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.attachInitialFragment

class ScanContainerUnloadingFromTruckActivity : BaseActivity() {

    override fun contentViewLayout(): Int {
        return R.layout.activity_fragment
    }

    var activityEvent: ActivityEventProtocol? = null

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        val ufn = intent?.getStringExtra(ScanContainerUnloading.ufnTag)
        val containersLoadingString = intent?.getStringExtra("containers_loading")
        // Both extras must be present. A missing extra, or a string that converts to null, throws
        // at the !! operators.
        val containersLoading = LibraryApi.shared.convertToObject(containersLoadingString!!, Events.ContainersLoading::class.java)

        val fragment = ScanContainerUnloading.newInstance(ufn!!) as ScanContainerUnloading
        fragment.containers = containersLoading!!.containers

        attachInitialFragment(
                containerAreaId = R.id.fragment_container_layout,
                fragment = fragment,
                tag = ScanContainerUnloading.TAG)

    }

    override fun onBackPressed() {
        // Back presses go only to activityEvent, and super is not called, so with no listener set
        // the press does nothing.
        activityEvent?.didPressBackButton()
    }
}
