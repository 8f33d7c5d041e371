/*
 * Shows a PackageEditPage for the package shipment passed in the launching intent, placing it in
 * the container of the activity_fragment layout. The intent must carry that
 * PackageVM.PackageShipment extra. If it is absent, the non-null assertion throws a
 * NullPointerException in onCreate.
 */
package com.lanleza.android.modules._test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanleza.android.R
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.model.PackageVM
import com.lanleza.android.modules.receiving.presentation.page.PackageEditPage
import com.lanleza.android.utils.extension.attachInitialFragment

class CobaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the fragment is attached, because the container id passed below belongs to
        // this layout.
        setContentView(R.layout.activity_fragment)

        PaymentConfirmationModel.Builder()
            .addAmount(amount = 234098.0)
            .addShipmentId(id = "shp_01")
            .addShipmentCode(code = "PTSHIP2020A0700170")
            .build()

        // The package to edit comes under the same extra key PackageEditPageActivity reads.
        val fragment = PackageEditPage.newInstance(intent.getParcelableExtra<PackageVM.PackageShipment>(PackageEditPage.key_paket)!!)
        attachInitialFragment(this, fragment, PackageEditPage.TAG, R.id.fragment_container_layout)

    }

}
