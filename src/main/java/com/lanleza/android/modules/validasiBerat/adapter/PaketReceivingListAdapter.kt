/*
 * Backs a RecyclerView list of package shipments with its own LinkedList. Each row is built and
 * bound by PaketReceivingViewHolder, which also gets the optional tap callback. Callers change the
 * list through addItem, removeItem, updateItem and swapData, and each of these sends the matching
 * RecyclerView notification. Only updateItem also broadcasts the whole list on RxBus under the tag
 * "packageShipment".
 */
package com.lanleza.android.modules.validasiBerat.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.utils.shout
import java.util.LinkedList

class PaketReceivingListAdapter(context: Context, initialDatasource: List<PackageVM.PackageShipment>,
                                private val tapEvent: ((PackageVM.PackageShipment, Int) -> Unit)? = null):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ReceivingProcess {

    private val _TAG = PaketReceivingListAdapter::class.java.simpleName

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The cast throws ClassCastException unless the adapter is built with an Activity context.
     */
    private val activity: Activity = context as Activity
    private val dataSource: LinkedList<PackageVM.PackageShipment> = LinkedList()

    /**
     * Only the references are copied. Adding or removing rows leaves the caller's list alone, but
     * field edits in updateItem reach the same objects.
     */
    init { this.dataSource.addAll(initialDatasource) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PaketReceivingViewHolder.initViewHolder(inflater, parent, tapEvent)
    }

    override fun getItemCount(): Int { return dataSource.size }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PaketReceivingViewHolder).bind(selectItem(position))
    }

    private fun _postEvent(tag: String, event: Any){
        RxBus.get().post(tag, event)
    }

    fun updateItem(item: PackageVM.PackageShipment, position: Int){
        // Matches by code and copies the five editable fields onto every entry with that code. The
        // item passed in is never inserted itself.
        this.dataSource.filter { it.code == item.code }.forEach {
            it.width = item.width
            it.height = item.height
            it.length = item.length
            it.weight = item.weight
            it.note = item.note
        }
        // Passing -1 skips the row refresh, but the event below is still posted.
        if (position != -1){
            notifyItemChanged(position)
            notifyItemRangeChanged(position, dataSource.size)
        }
        // The event carries the live internal list rather than a copy, so subscribers see later
        // changes to it.
        _postEvent("packageShipment", Events.ItemEditing.UpdateDataSource(dataSource))
        shout("data source updated", dataSource)
    }

    fun getDataSource(): List<PackageVM.PackageShipment> { return dataSource }

    fun addItem(item: PackageVM.PackageShipment, completion: (()-> Unit)? = null){
        shout(_TAG, "add item: $item")
        dataSource.add(item)
        // After the append, itemCount - 1 is the new row's index. For example, size 3 becomes 4
        // and row 3 is announced.
        notifyItemInserted(itemCount - 1)
        if (completion != null) completion()
        shout(_TAG, "current size $itemCount")
    }

    /**
     * The position must be in 0 until itemCount, or removeAt throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int, completion: (() -> Unit)? = null){
        shout(_TAG, "deleted pos: $position")
        notifyItemRemoved(position)
        dataSource.removeAt(position)
        if (completion != null) completion()
        shout(_TAG, "current size $itemCount")
    }

    /**
     * Replaces every row and refreshes the whole list. Unlike updateItem, it posts no RxBus event.
     */
    fun swapData(newData: List<PackageVM.PackageShipment>){
        dataSource.clear()
        dataSource.addAll(newData)
        notifyDataSetChanged()
        shout("swap data", dataSource.size)
    }

    fun selectItem(index: Int): PackageVM.PackageShipment { return dataSource[index] }

}
