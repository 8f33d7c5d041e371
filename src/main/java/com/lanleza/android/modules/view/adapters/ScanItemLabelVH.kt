/*
 * Fills a read-only package row from a PackageVM.ItemPackageScanLabel: the code, the dimensions in
 * cm, the weight in kg, and a pallet checkbox and highlight that both follow isSelected.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.PackageVM

class ScanItemLabelVH(val v: View) : BaseViewHolder<PackageVM.ItemPackageScanLabel>(v) {

    val statusTx = v.findViewById<AppCompatTextView>(R.id.statusTx)
    val edCode = v.findViewById<AppCompatTextView>(R.id.edCode)

    val edWidth = v.findViewById<AppCompatTextView>(R.id.edWidth)
    val edHeight = v.findViewById<AppCompatTextView>(R.id.edHeight)
    val edLength = v.findViewById<AppCompatTextView>(R.id.edLength)
    val edWeight = v.findViewById<AppCompatTextView>(R.id.edWeight)
    val palletCb = v.findViewById<AppCompatCheckBox>(R.id.cbPallet)
    val selectView = v.findViewById<View>(R.id.selectedView)

    override fun bind(item: PackageVM.ItemPackageScanLabel) {
        edCode.text = item.code
        // Hidden on each bind, so a recycled row never keeps a status from an earlier item.
        statusTx.visibility = View.GONE
        // A width of 30 shows as "30 cm".
        edWidth.text = "${item.width} cm"
        edHeight.text = "${item.height} cm"
        edLength.text = "${item.length} cm"
        edWeight.text = "${item.weight} kg"
        palletCb.isChecked = item.isSelected
        // Turned off so that taps can't change the box; its state comes only from the item.
        palletCb.isClickable = false
        // INVISIBLE keeps the view's space, so selected and unselected rows keep the same layout.
        selectView.visibility = if (!item.isSelected) View.INVISIBLE else View.VISIBLE
    }

}
