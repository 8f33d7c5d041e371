/*
 * Fills a hub row from a HubItem, writing its code and name into two text views behind fixed
 * prefixes.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.HubVM

class HubItemHolder(val view: View): BaseViewHolder<HubVM.HubItem>(view) {

    val txCode: AppCompatTextView = view.findViewById(R.id.codeTx)
    val txName: AppCompatTextView = view.findViewById(R.id.nameTx)

    override fun bind(item: HubVM.HubItem) {
        txCode.text = "Kode: "+ item.code
        txName.text = "Kota "+ item.name
    }


}
