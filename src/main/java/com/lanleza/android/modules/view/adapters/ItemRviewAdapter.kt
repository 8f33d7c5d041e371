/*
 * Lists FlightNumberVM.ScheduleCheck entries, inflating one simple title row per entry and handing
 * each entry to a RowItemRviewViewHolder to bind.
 */
package com.lanleza.android.modules.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM

import java.util.ArrayList

class ItemRviewAdapter(var datasource: ArrayList<FlightNumberVM.ScheduleCheck>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RowItemRviewViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_simple_title_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return datasource.size
    }

    /**
     * The cast holds because onCreateViewHolder creates a RowItemRviewViewHolder whatever the view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RowItemRviewViewHolder).bind(datasource.get(position))
    }


}
