/*
 * Hosts the draft list for either loading or unloading. isLoadingTask compares the stored task
 * status with Const.POP_TASK_CODE, and that one check picks the first fragment, its tag, and which
 * screen receives activity results. Back presses go to whatever registered itself as
 * activityProtocol.
 */
package com.lanleza.android.modules.POT

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.modules.LoadingContainerToTruck.PotLoadToTruckScreen
import com.lanleza.android.modules.POT.PotDrafts.ListDraftLoadingTaskFragment
import com.lanleza.android.modules.POT.PotDrafts.ListDraftUnloadingTaskFragment
import com.lanleza.android.modules.UnloadingContainer.PotUnloadingScreen
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.attachInitialFragment

class PotTransportActivity: BaseActivity(){
    companion object{
        /**
         * Reads PrefHelper on every call, so a status changed after creation also changes later
         * choices.
         */
        fun isLoadingTask(): Boolean {
            return PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE
        }
    }
    var activityProtocol: ActivityEventProtocol? = null
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        attachInitialFragment(getFragment(), getTAGFragment(), R.id.fragment_container_layout)
    }

    override fun onBackPressed() {
        // super is not called, so when activityProtocol is null the back press does nothing.
        activityProtocol?.didPressBackButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Sout.log("","onActivityResult")
        // Only the screen matching the current task type gets the result. If it is not attached,
        // findFragmentByTag returns null and the result is not forwarded.
        val fragmentTag = if (isLoadingTask()) { PotLoadToTruckScreen.TAG }else PotUnloadingScreen.TAG
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    private fun getFragment(): Fragment {
        return if (isLoadingTask()) { ListDraftLoadingTaskFragment.newInstance() }
            else ListDraftUnloadingTaskFragment.newInstance()
    }

    private fun getTAGFragment(): String {
        return if (isLoadingTask()) { ListDraftLoadingTaskFragment.TAG }
        else ListDraftUnloadingTaskFragment.TAG
    }
    override fun contentViewLayout(): Int = R.layout.activity_fragment

}
