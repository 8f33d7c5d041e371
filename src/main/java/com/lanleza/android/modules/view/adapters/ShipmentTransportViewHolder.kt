/*
 * Fills a shipment transport card from one ShipmentTransportModel: the record's code as the title,
 * localized labels beside its scheduled hour and destination city, its container count, and a scan
 * button caption.
 */
package com.lanleza.android.modules.view.adapters

import android.app.Activity
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.utils.extension.getCtx
import com.lanleza.android.utils.extension.stringGet

class ShipmentTransportViewHolder (val view: View): BaseViewHolder<ShipmentTransportModel>(view) {

    /**
     * Set on each bind; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataItem : ShipmentTransportModel

    val titleTx: AppCompatTextView = view.findViewById(R.id.txCode)
    val hourTx: AppCompatTextView = view.findViewById(R.id.txHour)
    val hourValueTx: AppCompatTextView = view.findViewById(R.id.txHourValue)
    val cityTx: AppCompatTextView = view.findViewById(R.id.txCity)
    val cityValueTx: AppCompatTextView = view.findViewById(R.id.txCityValue)
    val containerTx: AppCompatTextView = view.findViewById(R.id.txContainer)
    val containerValueTx: AppCompatTextView = view.findViewById(R.id.txContainerValue)
    val callButton: AppCompatButton = view.findViewById(R.id.callButton)

    override fun bind(item: ShipmentTransportModel) {
        dataItem = item
        // Whatever getCtx returns for this view must be an Activity, or the cast throws
        // ClassCastException before any text is set.
        val activity = titleTx.getCtx() as Activity
        titleTx.text = item.code
        hourTx.text = activity.stringGet(R.string.str_clock_label)
        cityTx.text = activity.stringGet(R.string.str_destination_city)
        containerTx.text = activity.stringGet(R.string.str_container)
        callButton.text = activity.stringGet(R.string.str_scan_container)

        hourValueTx.text = dataItem.scheduleHour
        cityValueTx.text = dataItem.destinationCity
        // Shows the number of containers, for example "3" for three; a null container list shows
        // "0".
        containerValueTx.text = (dataItem.containers?.size ?: 0).toString()
    }
}
