/*
 * Shows a container item's code in upper case, for example "bin7" as "BIN7"; removeBtn is only
 * looked up, and no handler is set in this class.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.ContainerVM

/**
 * Item Card Utuk Container / Bin yang dibawa Driver
 */
class ContainerScannedProgressVH(val view: View) : BaseViewHolder<ContainerVM.ContainerItem>(view) {
    val containerTx: AppCompatTextView = view.findViewById(R.id.container_name_tx)
    val removeBtn: AppCompatImageButton = view.findViewById(R.id.remove_btn)

    override fun bind(item: ContainerVM.ContainerItem) {
        containerTx.text = item.code.toUpperCase()
    }
}
