/*
 * Hosts the container-unloading screens in a single fragment container. On create it sets the
 * window's keyboard and layout flags, records the four fragment tags with ActivityFragments and
 * logs that trace, then attaches ListUfnUnloadingFragment as the first screen. Activity results
 * are forwarded to PotFromTransportFragment, looked up by its tag, before the base class handles
 * them.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.lanleza.android.R
import com.lanleza.android.modules.receiving.presentation.page.ReceivingPackageActivity
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.ActivityFragments
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.attachInitialFragment

class UnloadingContainerActivity : BaseActivity(), UnloadFromTruck{

    override fun contentViewLayout(): Int{
        return R.layout.activity_fragment
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        setupWindowConfiguration()
        containedFragments()
        ListUfnUnloadingFragment.newInstance().also {
            this.attachInitialFragment(it, ListUfnUnloadingFragment.TAG, R.id.fragment_container_layout)
        }
    }

    private fun setupWindowConfiguration(){
        // ADJUST_RESIZE shrinks the layout when the soft keyboard opens, so inputs stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, and it is
            // applied only on KitKat and later.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    private fun containedFragments(){
        ActivityFragments().run {
            this.contain(ListUfnUnloadingFragment.TAG)
            this.contain(ScanTruckUnloadingFragment.TAG)
            this.contain(ScanContainerUnloading.TAG)
            this.contain(PotFromTransportFragment.TAG)
            // This traces ReceivingPackageActivity's context, not this activity's.
            ReceivingPackageActivity.traceContext()
            shout("Fragments", this.trace())
        }
    }


    override fun onActivityResult( requestCode: Int, resultCode:Int, data: Intent?) {
        Sout.log("", "onActivityResult")
        val fragment = supportFragmentManager.findFragmentByTag(PotFromTransportFragment.TAG)
        // If that fragment is not in the manager, the lookup is null and only the base class
        // handles the result.
        fragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object{
        /**
         * Being in the companion lets ScanTruckUnloadingFragment call this from onAttach without
         * an activity reference. The trace is framed by divider lines in the log.
         */
        fun traceContext(){
            shout("Activity", "---------------------------")
            traceThisContext(UnloadingContainerActivity::class.java)
            shout("Activity", "---------------------------")
        }
    }
}
