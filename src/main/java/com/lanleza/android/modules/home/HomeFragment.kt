/*
 * Shows the home menu as a vertical list with dividers, plus a logout button. A row tap passes its
 * position to gotoScreen, which maps it to the activity to open. Logout shows a non-cancellable
 * spinner, calls UserParsel's logout, and in its callback hides the spinner, clears the stored
 * user data and device id, and opens the splash screen. The hud field carries the spinner between
 * showProgress calls.
 */
package com.lanleza.android.modules.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kaopiz.kprogresshud.KProgressHUD
import com.lanleza.android.R
import com.lanleza.android.model.UserParsel
import com.lanleza.android.model.getHomeList
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.CallTransportActivity
import com.lanleza.android.modules.UnloadingContainer.UnloadingContainerActivity
import com.lanleza.android.modules.podCustomer.PODCustomerActivity
import com.lanleza.android.modules.receiving.presentation.obsolette.ShipmentScanValidasiBeratActivity
import com.lanleza.android.modules.scanUp.ScanUpPackageActivity
import com.lanleza.android.modules.view.SplashActivity
import com.lanleza.android.modules.view.adapters.HomeListAdapter
import com.lanleza.android.modules.view.containerManager.ContainerManagerActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click

class HomeFragment : Fragment() {
    /**
     * Holds the spinner from showProgress(true) until showProgress(false); null before the first
     * show.
     */
    var hud: KProgressHUD? = null
    private var data = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Sout.thisContext(this.javaClass)
        return inflater.inflate(R.layout.home_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        click(requireView().findViewById<AppCompatButton>(R.id.logoutBtn)) {
            logoutBtnAction()
        }


        requireView().findViewById<RecyclerView>(R.id.rviewHome).let {
            it.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            // Positions from the adapter index the when in gotoScreen, so reordering getHomeList
            // changes which screen each row opens.
            it.adapter = HomeListAdapter(getHomeList(requireActivity()), itemTap = {_, pos -> gotoScreen(pos) } )
            it.addItemDecoration(
                DividerItemDecoration(
                    requireActivity(), DividerItemDecoration.VERTICAL
                )
            )
        }
        // User data is logged only when development mode is enabled.
        if(PrefHelper.developmentMode==Const.DevMode.ENABLE) Sout.log("Userdata",UserParsel.instance.previewUserDataJson())

    }

    private fun logoutBtnAction() {
        showProgress(true)
        // The spinner cannot be cancelled, so it stays up until this callback runs.
        UserParsel.instance.logout{
            showProgress(false)
            // Stored user data and device id are cleared before the splash screen opens.
            PrefHelper.userdata = ""
            PrefHelper.deviceId = ""
            gotoSplash()
        }
    }


    private fun gotoScreen(pos: Int) {

        // A detached fragment has no activity, so the tap does nothing.
        activity?.let {

            // Positions 0 to 5 each open one screen, e.g. 3 opens CallTransportActivity; any other
            // position opens SplashActivity.
            val intent = when (pos) {
                0 -> Intent(it, ShipmentScanValidasiBeratActivity::class.java)
                1 -> Intent(it, ContainerManagerActivity::class.java)
                2 -> Intent(it, ScanUpPackageActivity::class.java)
                3 -> Intent(it, CallTransportActivity::class.java)
                4 -> Intent(it, UnloadingContainerActivity::class.java)
                5 -> Intent(it, PODCustomerActivity::class.java)
                else -> Intent(it, SplashActivity::class.java)
            }


            it.startActivity(intent)
        }
    }

    private fun showProgress(flag: Boolean) {
        // true builds and shows a new HUD, replacing the held reference; false dismisses the last
        // one, and does nothing if none was shown.
        if (flag==true) hud = KProgressHUD.create(activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setAnimationSpeed(4)
            .setCancellable(false)
            .show() else hud?.dismiss()
    }

    private fun gotoSplash() {
        activity?.let {
            val intent  = SplashActivity.get(it)
            it.startActivity(intent)
        }
    }
    companion object {
        val TAG: String = HomeFragment::class.java.simpleName
        /**
         * Attaches an empty arguments Bundle.
         */
        fun newInstance(): Fragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
