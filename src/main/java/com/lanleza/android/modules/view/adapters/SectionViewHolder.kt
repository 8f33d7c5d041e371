/*
 * Shows one route section: its name as a header and, below it, a vertical list of that route's
 * schedules with a divider between rows.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.utils.extension.getCtx

class SectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val routeNameTx: AppCompatTextView = view.findViewById(R.id.route_name_tx)
    val rview : RecyclerView = view.findViewById(R.id.rview_schedule)

    fun bind(itemSection: FlightNumberVM.RouteItemCheck) {
        routeNameTx.text = itemSection.name

        rview.apply {
            // The inner list's size is treated as fixed while its content changes, so it is not
            // re-measured on every update.
            setHasFixedSize(true)
            // The inner list does not scroll on its own; it moves with the outer list.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(rview.getCtx(), LinearLayoutManager.VERTICAL, false)
            // The cast needs route_schedule to be an ArrayList at runtime, or binding throws
            // ClassCastException.
            adapter = ItemRviewAdapter(itemSection.route_schedule as ArrayList<FlightNumberVM.ScheduleCheck>)
            // One divider per list, however often the holder is bound again.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(rview.getCtx(), DividerItemDecoration.VERTICAL))
        }
    }
}
