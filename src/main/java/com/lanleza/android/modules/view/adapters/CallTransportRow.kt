/*
 * Shows one shipment as a label/value row, with a fixed label text and the shipment's code as the
 * value.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View
import android.widget.TextView

import com.lanleza.android.R
import com.lanleza.android.model.CallIzzyTransportResult

class CallTransportRow(val view: View): BaseViewHolder<CallIzzyTransportResult.ShipmentData>(view) {
    override fun bind(item: CallIzzyTransportResult.ShipmentData) {
        // Both views are looked up again on every bind rather than cached in fields.
        view.findViewById<TextView>(R.id.labelTx).text = "Kode"
        view.findViewById<TextView>(R.id.valueTx).text = item.code
    }
}
