/*
 * Binds a ScanContainerVM.ContainerItem to a label/value row that has a fixed label and the item's
 * code as its value.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View
import android.widget.TextView

import com.lanleza.android.R
import com.lanleza.android.model.ScanContainerVM

class RowItemData(val view: View) : BaseViewHolder<ScanContainerVM.ContainerItem>(view) {

    val labelTx = view.findViewById<TextView>(R.id.labelTx)
    val valueTx = view.findViewById<TextView>(R.id.valueTx)

    override fun bind(item: ScanContainerVM.ContainerItem) {
        labelTx.text = "Kode Container"

        this.valueTx.text = item.code
    }

}
