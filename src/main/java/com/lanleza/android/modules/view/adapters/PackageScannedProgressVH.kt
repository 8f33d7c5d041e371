/*
 * Binds a scanned-package label row by showing the item's code upper-cased; the remove button is
 * exposed for the owner to wire up, since bind never touches it.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.PODPackageVM

class PackageScannedProgressVH(val view: View): BaseViewHolder<PODPackageVM.ItemPackageScanLabel>(view){
    val containerTx: AppCompatTextView = view.findViewById(R.id.container_name_tx)
    val removeBtn: AppCompatImageButton = view.findViewById(R.id.remove_btn)

    override fun bind(item: PODPackageVM.ItemPackageScanLabel) {
        // code must be non-null here, or the !! throws.
        containerTx.text = item.code!!.toUpperCase()
    }
}
