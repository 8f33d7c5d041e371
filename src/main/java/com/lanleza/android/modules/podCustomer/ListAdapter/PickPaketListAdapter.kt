package com.lanleza.android.modules.podCustomer.ListAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click

class PickPaketListAdapter(val context: Context, val clickEvent : (PaketPicked) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater : LayoutInflater = LayoutInflater.from(context)
    private var dataSource = mutableListOf<PaketPicked>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val responseHolder = PickPackageViewHolder.initViewHholder(inflater, parent)
        // The listener is attached once per holder. The item is read at the holder's current
        // position when tapped, so it follows later rebinds; a tap before the next layout after a
        // data change has no position and is ignored.
        responseHolder.itemView.click {
            val position = responseHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) clickEvent(dataSource[position])
        }
        return responseHolder
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PickPackageViewHolder).bind(dataSource[position])
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not affect it. Every row is then redrawn.
     */
    fun updateDataSource(list : List<PaketPicked>){
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
       Sout.log("adapter", "datasource updated ${dataSource.size}")
       Sout.log("adapter", Gson().toJson(dataSource))
    }
}
