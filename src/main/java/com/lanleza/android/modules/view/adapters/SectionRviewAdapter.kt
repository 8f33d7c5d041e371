/*
 * Backs a RecyclerView of route sections in which every position uses row_section_layout and a
 * SectionViewHolder bound to the RouteItemCheck at that index. populateData appends to the shared
 * list, resetData empties it, and both then redraw the whole list.
 */
package com.lanleza.android.modules.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM

import java.util.ArrayList

class SectionRviewAdapter(var context: Context,
                          var datasource: ArrayList<FlightNumberVM.RouteItemCheck>):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_section_layout, parent, false)
        // viewType is ignored, so every holder is a SectionViewHolder, which lets onBindViewHolder
        // cast without a check.
        return SectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datasource.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = datasource[position]

        (holder as SectionViewHolder).bind(item)
    }

    fun populateData(list: ArrayList<FlightNumberVM.RouteItemCheck>) {
        // Appends rather than replaces: three rows plus a list of two gives five, so call
        // resetData first to replace the list.
        datasource.addAll(list)
        notifyDataSetChanged()
    }

    fun resetData() {
        datasource.clear()
        notifyDataSetChanged()
    }
}
