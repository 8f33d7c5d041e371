/*
 * Hosts the home screen: on creation it builds a location handler, lets the window draw under the
 * system bars and pads the layout with spacer views sized to those bars, then adds the menu
 * fragment once. Location handling follows the lifecycle: the permission is checked in onStart,
 * updates start in onResumeActivity and stop in onStop, and a granted permission result creates
 * the request and starts updates. Leaving takes two back presses within two seconds. A bus
 * subscriber fades an offline banner in or out as connectivity events arrive.
 */
package com.lanleza.android.modules.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.FragmentStateHelper
import com.lanleza.android.utils.LocationHandler
import com.lanleza.android.utils.LocationHelper
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.broadcastReceivers.InternetEvent
import com.lanleza.android.utils.extension.animateFadeIn
import com.lanleza.android.utils.extension.animateFadeOut
import com.lanleza.android.utils.extension.colorGet
import com.lanleza.android.utils.extension.getNavBarHeight
import com.lanleza.android.utils.extension.getStatusBarHeight
import com.lanleza.android.utils.extension.hasNavBar
import com.lanleza.android.utils.extension.postDelayed
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.verifyPermission

import org.jetbrains.anko.toast

class HomeActivity : BaseActivity(), HomeFragmentDelegate {

    /**
     * Refers to the same supportFragmentManager as the helper below; both lateinit fields are set
     * in onCreateActivity, so reading them earlier throws.
     */
    private lateinit var fragmentManager: FragmentManager
    private lateinit var fragmentStateHelper : FragmentStateHelper
    private lateinit var locationHandler : LocationHandler

    /**
     * True for two seconds after a first back press; only a press inside that window reaches
     * super.onBackPressed.
     */
    private var isBackState : Boolean = false

    override fun contentViewLayout(): Int {
        return  R.layout.activity_home
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        fragmentManager = supportFragmentManager
        fragmentStateHelper = FragmentStateHelper(supportFragmentManager)

        // update interval 5 minutes, fastest interval 45 seconds
        locationHandler = LocationHandler(this,
            300000L,
            45000L).apply { initLocationCallback() }


        // FLAG_LAYOUT_NO_LIMITS lets content extend behind the status and navigation bars, so the
        // top and bottom spacers below take those bar heights to keep content out from under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

            findViewById<RelativeLayout>(R.id.topSpace).layoutParams.height = getStatusBarHeight(this)
            // With no navigation bar the bottom spacer collapses to zero height.
            findViewById<RelativeLayout>(R.id.bottomSpace).layoutParams.height = if(hasNavBar(this, resources)) getNavBarHeight(this) else 0

            // Only in development mode is the bottom spacer tinted red.
            if (PrefHelper.isDevelopment) {
                findViewById<RelativeLayout>(R.id.bottomSpace).setBackgroundColor(colorGet(this, R.color.md_red_400))
            }
        }

        // The tag lookup keeps a recreated activity from adding a second menu fragment when the
        // fragment manager has already restored the earlier one.
        if (fragmentManager.findFragmentByTag(HomeFragmentMenuFull.TAG) == null) {
            fragmentManager
                .beginTransaction()
                .add(R.id.content_layout,
                    HomeFragmentMenuFull.newInstance(),
                    HomeFragmentMenuFull.TAG
                )
                .commit()
        }
        
        if(PrefHelper.isDevelopment) Toast.makeText(this, PrefHelper.loadAppName() + " Development Mode,\nServer: " + PrefHelper.baseURL, Toast.LENGTH_LONG).show()
    }

    override fun onStart() {
        super.onStart()
        locationHandler.checkingLocationPermission()
    }

    override fun onResumeActivity() {
        super.onResumeActivity()
        locationHandler.startLocationUpdates()
    }

    override fun onStop() {
        super.onStop()
        locationHandler.stopLocationUpdates()
    }


    /**
     * Example: a press at 0 s sets the flag and shows the prompt; a press at 1.5 s exits; a press
     * at 2.5 s only shows the prompt again, because the delayed reset has already cleared the
     * flag.
     */
    override fun onBackPressed() {
        if (isBackState){
            super.onBackPressed()
        } else {
            isBackState = true
            toast(stringGet(this, R.string.message_exit_prompt))
            postDelayed(2000L) { isBackState = false }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the location request code is handled here; every other code goes straight to super.
        when(requestCode) {
            // location permission request
            Const.LOCATION_PERMISSION_REQUEST_CODE -> {
                if (verifyPermission(grantResults)) {
                    // The request is created before updates start, and both run only when
                    // verifyPermission accepts the grant results.
                    locationHandler.createLocationRequest()
                    locationHandler.startLocationUpdates()
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Checks only the permission through LocationHelper, whereas isLocationHasAllowed also
     * requires GPS to be on.
     */
    fun checkLocationStatus() : Boolean{
        return LocationHelper.checkLocationPermission(this)
    }

    /**
     * Lets fragments run the same permission check that onStart runs.
     */
    override fun performLocationPermissionCheck() {
        locationHandler.checkingLocationPermission()
    }

    fun isLocationHasAllowed(): Boolean {
        // The && short-circuits, so GPS state is not queried when the permission is missing.
        locationHandler.apply { return checkLocationPermission() && isGpsEnabled() }
    }

    /**
     * Called by the RxBus subscription for each InternetEvent posted, not directly from code.
     */
    @Suppress("unused")
    @Subscribe
    fun listenIsOnlineStatus(status: InternetEvent) {
        Sout.log("Internet", "status: ${status.isConnected}")

        val internetLayout = findViewById<RelativeLayout>(R.id.internetLayout)
        if (status.isConnected) {
            // Connected fades the banner out over 300 ms; disconnected fades it in over the same
            // time.
            internetLayout.animateFadeOut(300)
        } else {
            internetLayout.animateFadeIn(300)
        }
    }

    companion object {
        /**
         * Returns only the Intent; the caller must start it.
         */
        fun get(context: Context) = Intent(context, HomeActivity::class.java)
    }
}
