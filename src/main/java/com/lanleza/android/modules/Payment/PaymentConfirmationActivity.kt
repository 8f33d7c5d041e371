/*
 * Hosts PaymentConfirmation as its initial fragment, passing the SHIPMENT extra through unchanged.
 * It blocks back navigation with a toast, so the screen closes only when the fragment finishes the
 * activity after a successful confirmation.
 */
package com.lanleza.android.modules.Payment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.attachInitialFragment
import org.jetbrains.anko.toast

class PaymentConfirmationActivity : BaseActivity() {

    // Initialization
    companion object {
        val KEY_SHIPMENT: String = "SHIPMENT"
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        val bundle = intent?.extras
        // With no extras, no fragment is attached. With extras that lack the key, data!! throws.
        bundle?.let {
            val data = it.getString(KEY_SHIPMENT)
            val screen = PaymentConfirmation.newInstance(data!!)
            attachInitialFragment(this, screen, PaymentConfirmation.TAG,
                    R.id.fragment_container_layout)
        }
    }

    // Screen Life Cycle
    override fun contentViewLayout(): Int {
        return R.layout.activity_fragment
    }

    override fun onResumeActivity() {
        super.onResumeActivity()
        Sout.thisContext(this.javaClass)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the back button never closes this activity.
        toast("Silakan mengkonfirmasi pembayaran")
    }

}
