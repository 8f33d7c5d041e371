/*
 * Shows a container display item's code in upper case and keeps the last bound item in container,
 * so whoever holds this holder can tell which item it shows.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.realm.Ufn

class ContainerScannedVH(val view: View) : BaseViewHolder<Ufn.ContainerDisplay>(view) {
    /**
     * Null until the first bind, then replaced on each bind.
     */
    var container: Ufn.ContainerDisplay? = null
    val containerTx: AppCompatTextView = view.findViewById(R.id.container_name_tx)
    val removeBtn: AppCompatImageButton = view.findViewById(R.id.remove_btn)

    override fun bind(item: Ufn.ContainerDisplay) {
        container = item
        containerTx.text = item.code.toUpperCase()
    }
}
