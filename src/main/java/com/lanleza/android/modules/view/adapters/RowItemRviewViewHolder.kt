/*
 * Shows a schedule name in a list row and posts each tap to RxBus under the "scheduleTapEvent"
 * tag, with the row's adapter position and its schedule.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.utils.extension.click

class RowItemRviewViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val scheduleNameTx: AppCompatTextView = view.findViewById(R.id.title_tx)

    var scheduleItem: FlightNumberVM.ScheduleCheck? = null

    init {
        // Set once and reads scheduleItem at tap time, so it sends whatever bind stored last;
        // before any bind, it sends null.
        itemView.click {
            RxBus.get().post("scheduleTapEvent", Events.ListItemTap.ScheduleFlightNumberEvent(adapterPosition, scheduleItem))
        }
    }

    fun bind(item: FlightNumberVM.ScheduleCheck) {
        scheduleNameTx.text = item.schedule
        this.scheduleItem = item
    }

}
