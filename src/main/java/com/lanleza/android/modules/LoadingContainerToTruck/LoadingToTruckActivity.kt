/*
 * Runs the truck-loading flow in a single fragment container, starting on
 * ListUfnLoadingTaskFragment. On creation it sets up the window for the keyboard and full-screen
 * layout, then logs the flow's fragment tags. Only after that does it attach the first fragment.
 * Activity results are passed to the PotToTransportFragment found by tag before the base class
 * handles them.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.lanleza.android.R
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ListUfnLoadingTaskFragment
import com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.ScanTruckLoadingFragment
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.PotToTransportFragment
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ScanContainerCallTransportScreen
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.ActivityFragments
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.attachInitialFragment
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceThisContext

class LoadingToTruckActivity : BaseActivity(), LoadToTruck {

  override fun contentViewLayout(): Int {
      return R.layout.activity_fragment
  }

  // Back navigation is disabled on this screen.
  override fun onBackPressed() {
  }

  override fun onCreateActivity(savedInstanceState: Bundle?) {
    super.onCreateActivity(savedInstanceState)

    setupWindowConfiguration()

    containedFragments()

    val fragment = ListUfnLoadingTaskFragment.newInstance()
    val tag = ListUfnLoadingTaskFragment.TAG

    attachInitialFragment(this, fragment, tag, R.id.fragment_container_layout)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    Sout.log("", "onActivityResult")

    // If no fragment is registered under that tag, the result is not forwarded and only the base
    // handling runs.
    supportFragmentManager.findFragmentByTag(PotToTransportFragment.TAG)?.onActivityResult(requestCode, resultCode, data)

    super.onActivityResult(requestCode, resultCode, data)
  }

  private fun setupWindowConfiguration() {

    // ADJUST_RESIZE shrinks the window content when the keyboard opens, so fields lower on the
    // screen stay reachable.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    // FLAG_LAYOUT_NO_LIMITS is set only on API 19 (KITKAT) and above, letting the layout extend
    // past the screen bounds.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

  }

  companion object {

    /**
     * Logs this activity's class between two separator lines. It is called from
     * containedFragments.
     */
    fun traceContext() {
      shout("Activity", "---------------------------")
      traceThisContext(LoadingToTruckActivity::class.java)
      shout("Activity", "---------------------------")
    }

  }

  private fun containedFragments() {
    // The ActivityFragments instance is local, so the four tags below are only traced to the log
    // and are not kept after this method returns.
    val fragments = ActivityFragments()

    fragments.contain(ListUfnLoadingTaskFragment.TAG)

    fragments.contain(ScanTruckLoadingFragment.TAG)

    fragments.contain(ScanContainerCallTransportScreen.TAG)

    fragments.contain(PotToTransportFragment.TAG)

    traceContext()

    shout("Fragments", fragments.trace())

  }

}
