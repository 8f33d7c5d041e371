/*
 * Lists scanned containers, each row driven by its own view model inside ContainerScanViewHolder.
 * Only updateDataSource replaces the private list, and RecyclerView reads its size and items by
 * position from it.
 */
package com.lanleza.android.modules.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.getCtx

class ContainerScanAdapter(val clickEvent:(ContainerItemScan?)->Unit):RecyclerView.Adapter<ContainerScanViewHolder>() {
    private var dataSource: MutableList<ContainerItemScan> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerScanViewHolder {
        val view = LayoutInflater.from(parent.getCtx())
            .inflate(
                R.layout.row_route_container_append_layout,
                parent,
                false
            )
        // Setup runs only here, once per new holder, so each holder registers its view-model
        // callbacks and remove click a single time however often it is recycled; binds just push
        // the item.
        return ContainerScanViewHolder(view).apply {
            setupViewModel()
            setupUIAction(clickEvent)
        }
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ContainerScanViewHolder, position: Int) {
        holder.bindData(getContainer(position))
    }

    fun getContainer(position: Int):ContainerItemScan = this.dataSource[position]

    /**
     * Clears and refills the list, then refreshes every row; for example, passing 3 items makes
     * getItemCount return 3. The size and a Gson JSON dump are logged afterward.
     */
    fun updateDataSource(list:List<ContainerItemScan>){
        this.dataSource.clear()
        this.dataSource.addAll(list)
        this.notifyDataSetChanged()
        Sout.log("adapter","datasource updated ${dataSource.size}")
        Sout.log("adapter",Gson().toJson(dataSource))
    }

}
