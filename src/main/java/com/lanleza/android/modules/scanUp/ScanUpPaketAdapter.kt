/*
 * Feeds a RecyclerView with PaketPicked rows held in a private list that only updateDataSource
 * replaces. Each holder is wired once at creation to its view model and to the shared clickEvent
 * callback. Binding then just hands the row's PaketPicked to that holder.
 */
package com.lanleza.android.modules.scanUp

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.ctx

class ScanUpPaketAdapter(val clickEvent:(PaketPicked?) -> Unit) : RecyclerView.Adapter<ScanUpPaketViewHolder>() {
    private val dataSource: MutableList<PaketPicked> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanUpPaketViewHolder {
        val inflater = LayoutInflater.from(parent.ctx)
        // The cast holds because initViewHholder builds a ScanUpPaketViewHolder but returns it
        // typed as the base class.
        val viewHolder = ScanUpPaketViewHolder.initViewHholder(inflater, parent) as ScanUpPaketViewHolder

        viewHolder.setupViewModel()
        viewHolder.setupUIAction(clickEvent)

        return viewHolder
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ScanUpPaketViewHolder, position: Int) {
        holder.bindData(getPaket(position))
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until getItemCount().
     */
    fun getPaket(position: Int): PaketPicked {
        return dataSource[position]
    }

    /**
     * The items are copied into dataSource, so later changes to the caller's list don't show until
     * the next call. notifyDataSetChanged then redraws every row.
     */
    fun updateDataSource(list: List<PaketPicked>) {
        dataSource.clear()
        dataSource.addAll(list)

        notifyDataSetChanged()

        Sout.log("adapter", "datasource updated ${dataSource.size}")
        Sout.log("adapter", Gson().toJson(dataSource))
    }
}
