/*
 * Binds one picked package to a reused list row: the companion inflates the row layout and wraps
 * it in this holder. bind then copies the package's code and sizes into text views. It mirrors the
 * package's selection in a read-only checkbox and a highlight view, and shows a warning only when
 * the package has one.
 */
package com.lanleza.android.modules.podCustomer.ListAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.modules.view.adapters.BaseViewHolder
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible

class PickPackageViewHolder(val v: View) : BaseViewHolder<PaketPicked>(v) {
    val txContainerWarning = v.findViewById<AppCompatTextView>(R.id.container_warning_message_tx)
    val statusTx = v.findViewById<AppCompatTextView>(R.id.statusTx)
    val edCode = v.findViewById<AppCompatTextView>(R.id.edCode)
    val edWidth = v.findViewById<AppCompatTextView>(R.id.edWidth)
    val edHeight = v.findViewById<AppCompatTextView>(R.id.edHeight)
    val edLength = v.findViewById<AppCompatTextView>(R.id.edLength)
    val edWeight = v.findViewById<AppCompatTextView>(R.id.edWeight)
    val palletCb = v.findViewById<AppCompatCheckBox>(R.id.cbPallet)
    val selectView = v.findViewById<View>(R.id.selectedView)
    companion object {
        fun initViewHholder(inflater: LayoutInflater, container: ViewGroup): RecyclerView.ViewHolder {
            val view = inflater.inflate( R.layout.vh_pickpaket_layout, container, false)
            return PickPackageViewHolder(
                view
            )
        }
    }
    override fun bind(item : PaketPicked) {
        edCode.text = item.metadata.code
        statusTx.visibility = View.GONE
        // Units are added to the raw metadata text, so a width of "30" shows as "30 cm".
        edWidth.text = item.metadata.width + " cm"
        edHeight.text = item.metadata.height + " cm"
        edLength.text = item.metadata.length + " cm"
        edWeight.text = item.metadata.weight + " kg"
        palletCb.isChecked = item.isSelected
        // Not clickable, so a tap cannot toggle the box away from isSelected.
        palletCb.isClickable = false
        // INVISIBLE rather than GONE keeps the highlight's space in the layout, so rows do not
        // shift when selection changes.
        selectView.visibility = if(item.isSelected) View.VISIBLE else View.INVISIBLE

        //show warning message when found
        txContainerWarning.gone()
        // The warning is hidden first because rows are reused; without that, an earlier item's
        // warning would stay on a row whose item has none.
        if(item.warningMessage.isNotEmpty()){
            txContainerWarning.text = item.warningMessage
            txContainerWarning.visible()
        }
    }
}
