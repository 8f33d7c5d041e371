/*
 * Hosts the create-transport flow. On first creation it shows ListUfnLoadingTaskFragment, and
 * later screens replace it in container_layout, each adding a back-stack entry. A back press
 * closes the activity when the stack is empty; otherwise it goes to activityEvent, which the
 * current fragment registered and which, for ScanUFNFragment, pops the stack through
 * gotoPreviousFragment.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.ActivityEventProtocol
import com.lanleza.android.utils.Sout

class ShipmentsTransportActivity: AppCompatActivity(),
    NavigationProtocol {
    /**
     * Written by a fragment in its onAttach, so it holds whichever fragment registered last. While
     * it is null, back presses with a non-empty stack do nothing.
     */
    var activityEvent: ActivityEventProtocol?= null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shipment_transport_acivity_layout)
        adjustwindowSoftInputMode()
        // The tag check keeps a first screen restored after recreation from being added a second
        // time.
        if(supportFragmentManager.findFragmentByTag( ListUfnLoadingTaskFragment.TAG) == null){
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container_layout,  ListUfnLoadingTaskFragment(),  ListUfnLoadingTaskFragment.TAG)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(javaClass)
    }

    override fun onBackPressed() {
        checkFragmentStack {
            activityEvent?.didPressBackButton()
        }
    }

    private fun adjustwindowSoftInputMode(){
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * Runs the block only when the back stack has entries; with none, it falls back to the default
     * back handling, which finishes the activity. Because gotoPreviousFragment also goes through
     * here, going back from the first screen closes the activity.
     */
    private fun checkFragmentStack(whenStackExist: () -> Unit){
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        }else{
            whenStackExist()
        }
    }

    /**
     * Each call adds a back-stack entry named by tag, so one pop reverses exactly one replace and
     * plays the enter_from_left and exit_to_right animations.
     */
    override fun gotoNextFragment(fragment: Fragment, tag: String) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .addToBackStack(tag)
            .replace(R.id.container_layout, fragment, tag)
            .commit()
    }
    override fun gotoPreviousFragment() {
        checkFragmentStack{
            supportFragmentManager.popBackStack()
        }
    }
}
