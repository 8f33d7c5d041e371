/*
 * Hosts the scan-up flow for one container passed in the launch intent, and closes at once if none
 * arrives. On first creation it adds a ScanUpPackages fragment that carries that container. Later
 * screens are pushed through gotoNextFragment onto the back stack with slide animations. Back
 * presses go through gotoPreviousFragment, which pops the stack first. Once the stack is empty, it
 * asks for confirmation before leaving if the paket service still reports loaded pakets.
 */
package com.lanleza.android.modules.scanUp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.modules.validasiBerat.NavigationProtocol
import com.lanleza.android.modules.view.scanUp.ScanUp
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet

/**
 * this screen is used to manage how to display scanned container until now
 */

class ScanUpPaketActivity : AppCompatActivity(), NavigationProtocol, ScanUp {
    private var container: ScanContainerVM.Container? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_up)

        // The key must match the one the launching screen used. A missing extra or a null intent
        // leaves container null, and the activity then finishes without building any UI.
        container = intent?.getParcelableExtra("container_scan_up")

        if (container != null) {
            setupScanUpUI()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        Sout.thisContext(javaClass)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs whenever the activity is destroyed, which on Android also covers recreation after a
        // configuration change.
        LibraryApi.shared.paketService.clearPaket()
    }

    /**
     * System back is routed through gotoPreviousFragment rather than the default, so the
     * confirmation prompt below also applies to the hardware back button.
     */
    override fun onBackPressed() {
        gotoPreviousFragment()
    }

    private fun setupScanUpUI() {
        // The tag check stops a second ScanUpPackages from being added after recreation, when the
        // fragment manager has already restored the first one.
        if (supportFragmentManager.findFragmentByTag(ScanUpPackages.TAG) == null) {
            val fragment = ScanUpPackages()
            // A local copy lets the smart cast to non-null work on the mutable property.
            val container = container
            if (container != null) {
                fragment.arguments = Bundle().apply { putParcelable("container", container) }
            }

            supportFragmentManager.beginTransaction()
                .add(R.id.content_layout, fragment, ScanUpPackages.TAG)
                .commit()

            Sout.log("commit fragment", "committed")
        }
    }

    override fun gotoNextFragment(fragment: Fragment, tag: String) {
        // Each call is recorded on the back stack under tag, so gotoPreviousFragment can pop it
        // and the last two animations play in reverse.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            .addToBackStack(tag)
            .replace(R.id.container, fragment, tag)
            .commit()
    }

    override fun gotoPreviousFragment() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            val paketLists = LibraryApi.shared.paketService.loadPaket()
            // With nothing left to pop, leaving while pakets are still loaded needs confirmation.
            // A null or empty list exits directly.
            if (paketLists != null && paketLists.isNotEmpty()) {
                showAlertActionMessage(
                    stringGet(R.string.message_scan_up_paket_prompt),
                    stringGet(R.string.str_warning),
                    stringGet(R.string.str_proceed),
                    stringGet(R.string.str_cancel),
                    {
                        // The superclass version is called explicitly, because this class's own
                        // onBackPressed would route straight back into gotoPreviousFragment.
                        super.onBackPressed()
                    }
                )
            } else {
                super.onBackPressed()
            }
        }
    }
}
