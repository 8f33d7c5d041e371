/*
 * Hosts PackageEditPage for one package shipment. get builds an Intent that carries the parcel
 * under the fragment's key, and onCreateActivity reads it back and attaches the fragment into
 * fragment_container_layout.
 */
package com.lanleza.android.modules.receiving.presentation.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.model.PackageVM
import com.lanleza.android.modules.view.BaseActivity
import com.lanleza.android.utils.extension.attachInitialFragment

class PackageEditPageActivity : BaseActivity() {

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // Starting the activity without the extra set by get throws at the force-unwrap.
        intent!!.getParcelableExtra<PackageVM.PackageShipment>(PackageEditPage.key_paket).also {
            attachInitialFragment(this, PackageEditPage.newInstance(it!!), PackageEditPage.TAG, R.id.fragment_container_layout)
        }
    }

    override fun contentViewLayout(): Int {
        return R.layout.activity_fragment
    }

    companion object {
        fun get(context: Context, paket: PackageVM.PackageShipment): Intent {
            val intent = Intent(context, PackageEditPageActivity::class.java)
            intent.putExtra(PackageEditPage.key_paket, paket)
            return intent
        }
    }
}
