/*
 * Renders a route item as a single-text row: its name goes into the label view, and the value view
 * is switched off with gone().
 */
package com.lanleza.android.modules.view.adapters

import android.view.View
import android.widget.TextView

import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.utils.extension.gone

class FlightNumberVH (val view: View) : BaseViewHolder<FlightNumberVM.RouteItemCheck>(view){

    override fun bind(item: FlightNumberVM.RouteItemCheck) {
        view.findViewById<TextView>(R.id.labelTx).text = item.name

        view.findViewById<View>(R.id.valueTx).gone()

    }
}
