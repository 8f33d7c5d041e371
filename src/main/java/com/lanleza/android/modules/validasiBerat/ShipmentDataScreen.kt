/*
 * A fragment that shows a scanned shipment's details, read from a ScanShipment parcel passed in
 * through newInstance. onViewCreated sets up the RecyclerView with an empty DetailDataAdapter,
 * then attachData fills it. attachData also sets the grand-total title and amount labels. Views in
 * attachData are found through the host activity, so those ids must resolve in the activity's view
 * tree.
 */
package com.lanleza.android.modules.validasiBerat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanShipmentVM.ScanShipment
import com.lanleza.android.model.DetailData
import com.lanleza.android.modules.view.adapters.DetailDataAdapter
import com.lanleza.android.utils.AdapterStyle
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.bigNumber

class ShipmentDataScreen : Fragment() {

    companion object {
        /**
         * The shipment goes in under the "shipment" key; onViewCreated reads that same key, and
         * without it the screen stays empty.
         */
        fun newInstance (shipment: ScanShipment) : ShipmentDataScreen {
            val screen = ShipmentDataScreen()
            val data   = Bundle()
            data.putParcelable("shipment", shipment)
            screen.arguments = data
            return screen
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain listDetail, tx_grantotal_title_label and tx_grantotal_label,
        // which are looked up later.
        return inflater.inflate(R.layout.detail_shipment_popup_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a null parcel skip all setup, leaving the list without a layout
        // manager or adapter.
        arguments?.let { data ->
            val shipment = data.getParcelable<ScanShipment>("shipment")

            if (shipment != null) {

                val listDetail = getView()!!.findViewById<RecyclerView>(R.id.listDetail)

                listDetail.layoutManager = LinearLayoutManager(
                    activity!!,
                    RecyclerView.VERTICAL,
                    false
                )

                // Nested scrolling is off so the list scrolls with its parent instead of on its
                // own.
                listDetail.setHasFixedSize(true)
                listDetail.isNestedScrollingEnabled = false
                // The adapter starts empty; attachData later casts this same adapter to
                // DetailDataAdapter, so it must be set before attachData runs.
                listDetail.adapter = DetailDataAdapter(
                    datasrc = ArrayList<DetailData>(),
                    style   = AdapterStyle.LIST
                )

                // Called only after the adapter is attached, which the cast in attachData depends
                // on.
                this.attachData(shipment)
            }
        }
    }

    /**
     * Builds label/value rows in display order: code, departure, sender, sender phone, receiver,
     * receiver phone, payment method.
     */
    private fun attachData(shipment: ScanShipment) {
        activity?.let { ctx ->
            val datasrc = ArrayList<DetailData>()

            val titleLabel = ctx.findViewById<TextView>(R.id.tx_grantotal_title_label)
            titleLabel.text = ctx.stringGet(R.string.str_total_payment)

            val totalLabel = ctx.findViewById<TextView>(R.id.tx_grantotal_label)
            // bigNumber formats the amount and the text is prefixed with "Rp ", e.g. "Rp "
            // followed by the formatted shipment.amount.
            totalLabel.text = "Rp ${bigNumber(target = shipment.amount)}"

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_code),
                    value  = shipment.code
                )
            )

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_departure),
                    value  = shipment.departure
                )
            )

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_sender),
                    value  = shipment.senderName
                )
            )

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_sender_phone),
                    value  = shipment.senderPhone
                )
            )

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_receiver),
                    value  = shipment.receiverName
                )
            )

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_receiver_phone),
                    value  = shipment.receiverPhone
                )
            )

            datasrc.add(
                DetailData(
                    label = ctx.stringGet(message = R.string.str_payment_method),
                    value  = shipment.metodeBayar
                )
            )

            // Rows are appended, not replaced, so calling attachData twice on the same view would
            // list each row twice.
            val adapter = ctx.findViewById<RecyclerView>(R.id.listDetail).adapter as DetailDataAdapter
            adapter.datasrc.addAll(datasrc)
            adapter.notifyDataSetChanged()
        }
    }
}
