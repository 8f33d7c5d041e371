/*
 * Renders a city as a single-text row: the name goes into the label view and the value view is
 * switched off with gone().
 */
package com.lanleza.android.modules.view.adapters

import android.view.View
import android.widget.TextView

import com.lanleza.android.R
import com.lanleza.android.model.event.City
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.gone

class CityVH (val view: View) : BaseViewHolder<City.CityResponseItem>(view){
    /**
     * Views are found once per holder and reused on every later bind.
     */
    val txCity = view.findViewById<TextView>(R.id.labelTx)
    val txValue = view.findViewById<TextView>(R.id.valueTx)
    override fun bind(item: City.CityResponseItem) {
        Sout.log("Item City VH","binding")
        txCity.text = item.name
        txValue.gone()
    }
}
