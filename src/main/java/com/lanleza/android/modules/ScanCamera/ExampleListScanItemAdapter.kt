/*
 * Backs the scanned-items list with an in-memory list of Item values. updateDataSource replaces
 * the whole list and redraws every row. Removal is split in two: removeItem changes the data and
 * removeItemView tells the RecyclerView. Callers run them in that order with the same position.
 */
package com.lanleza.android.modules.ScanCamera

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lanleza.android.R
import com.lanleza.android.modules.ScanCamera.ExampleDataModel.Item
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.getCtx

class ExampleListScanItemAdapter : RecyclerView.Adapter<ExampleItemViewHolder>() {

    private val dataSource = mutableListOf<Item>()

    /**
     * Read once per holder in onCreateViewHolder, so it must be assigned before the list first
     * creates rows. Later assignments do not reach holders that already exist.
     */
    var removeEvent: (( row: Int, container: Item?) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExampleItemViewHolder {
        val inflater = LayoutInflater.from(parent.getCtx())
        val inflatedView = inflater.inflate(R.layout.row_route_container_append_layout, parent, false)
        val viewHolder = ExampleItemViewHolder(inflatedView)
        viewHolder.setupViewModel()
        viewHolder.setupUIAction(removeEvent)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return this.dataSource.count()
    }

    override fun onBindViewHolder(holder: ExampleItemViewHolder, position: Int) {
        holder.bindData(getPaket(position))
    }

    fun getPaket(position: Int) : Item {
        return this.dataSource[position]
    }

    fun updateDataSource(list: List<Item>) {
        this.dataSource.clear()
        this.dataSource.addAll(list)
        notifyDataSetChanged()
        Sout.log("adapter", "datasource updated ${this.dataSource.count()}")
        Sout.log("adapter", Gson().toJson(this.dataSource))
    }

    /**
     * Returns the live list, so changes made through it are not announced to the RecyclerView.
     */
    fun getDatasource() : MutableList<Item> {
        return this.dataSource
    }

    fun removeItem(position: Int) : Boolean {
        if (this.dataSource.count() > 0) {
            this.dataSource.removeAt(position)
            return true
        }
        return false
    }

    fun removeItemView(position: Int) {
        notifyItemRemoved(position)
        // Rebinds the rows from position onward so their contents follow the shifted data.
        notifyItemRangeChanged(position, itemCount)
    }

}
