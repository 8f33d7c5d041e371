/*
 * Picks which UFN list fragment fills activity_fragment's container. When
 * PotTransportActivity.isLoadingTask() is true it shows the loading-task list, otherwise the
 * unloading list. The flag is read once for the fragment and once for its tag, so both choices
 * match only while the flag keeps its value between the two reads.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ListUfnLoadingTaskFragment
import com.lanleza.android.modules.POT.PotTransportActivity
import com.lanleza.android.modules.UnloadingContainer.ListUfnUnloadingFragment
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.extension.attachInitialFragment

class ListUFNActivity :BaseActivity() {

    override fun contentViewLayout(): Int {
        return R.layout.activity_fragment
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        val fragment: Fragment =
                if (PotTransportActivity.isLoadingTask()) ListUfnLoadingTaskFragment.newInstance()
                else ListUfnUnloadingFragment.newInstance()
        val tag =
                if (PotTransportActivity.isLoadingTask()) ListUfnLoadingTaskFragment.TAG
                else ListUfnUnloadingFragment.TAG
        // Places the chosen fragment as the first screen, under the tag matching its class.
        attachInitialFragment(this,
                fragment,
                tag, R.id.fragment_container_layout)
    }
}
