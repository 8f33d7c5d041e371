/*
 * Shows a list of Ufn.ContainerDisplay rows, each with a remove button. The constructor's list is
 * held and changed in place, so callers who keep a reference see every insert and removal. New
 * items go to the top. A tap on a row's remove button removes that row, then passes its container
 * and former position to itemRemovedWithDataCompletion.
 */
package com.lanleza.android.modules.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getCtx

/**
 * UfnContainerAdapter
 *
 * displays the container items, each row with a remove button
 */
class UfnContainerAdapter(
    val dataSource: ArrayList<Ufn.ContainerDisplay> = ArrayList()
): RecyclerView.Adapter<ContainerScannedVH>() {

    val TAG = UfnContainerAdapter::class.java.simpleName

    var itemRemovedCompletion: () -> Unit = {}
    /**
     * Runs after a row is removed by its own button and gets that row's container and the position
     * it had before removal.
     */
    var itemRemovedWithDataCompletion: (Any, Int) -> Unit = { _, _ -> }
    var itemTap: (Any, Int) -> Unit = { _,_ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerScannedVH {
        val inflater = LayoutInflater.from(parent.getCtx())
        val view = inflater.inflate(R.layout.row_route_container_append_layout, parent, false)
        var viewHolder: ContainerScannedVH = ContainerScannedVH(view)
        // The listener is attached once per holder. The position is read at tap time, so it
        // matches where the row is now, even after items were inserted above it.
        viewHolder.removeBtn.click {
            Sout.log("Adapter Item Tap", "did Tap")
            val position = viewHolder.adapterPosition
            removeItem(position) {
                itemRemovedWithDataCompletion(viewHolder.container!!, position)
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ContainerScannedVH, position: Int) {
        holder.bind(dataSource[position])

    }

    // return data as a list
    // this is being used currently to check if an item already exist
    fun dataSourceAsList(): List<Any> {
        return dataSource
    }

    /**
     * An empty list is ignored, so this call never clears the rows: swapData(emptyList()) keeps
     * the old items.
     */
    public fun swapData(newData : List<Ufn.ContainerDisplay>) {
        if (!newData.isEmpty()) {
            dataSource.clear()
            dataSource.addAll(newData)
            notifyDataSetChanged()
        }
    }

    /**
     * method that handles insertion of new scanned item and display it
     * on the list
     */
    fun addItemStack(item: Ufn.ContainerDisplay, completion: (() -> Unit)? = null) {
        Sout.log(TAG, "add item: " +item)
        // The first item triggers a full refresh. Later items are inserted at index 0, so the
        // newest is first: adding C to [A, B] gives [C, A, B].
        if (dataSource.isEmpty()) {
            dataSource.add(item)
            notifyDataSetChanged()
            Sout.log(TAG, "insert new")
        }
        else {
            dataSource.add(0, item)
            notifyItemInserted(0)
            Sout.log(TAG, "insert at 0")
        }
        // The completion runs only after the item is in dataSource and the adapter has been
        // notified.
        completion?.invoke()
        Sout.log(TAG, "current size " + itemCount)
        for (_item in dataSource) {
            Sout.log(TAG, _item)
        }
    }

    /**
     * A row being removed already (a second tap) has no position (-1); it is left alone.
     */
    fun removeItem (position: Int, completion: (() -> Unit)? = null) {
        Sout.log(TAG, "deleted pos: $position")
        if (position == RecyclerView.NO_POSITION) return
        notifyItemRemoved(position)
        dataSource.removeAt((position))
        completion?.invoke()
        Sout.log(TAG, "current size " + itemCount)
    }

    /**
     * Membership is decided by indexOf, so it uses ContainerDisplay's equals.
     */
    fun checkExistingItemByItem(itemObj: Any) : Boolean {
        val itemIndex = dataSourceAsList().indexOf(itemObj)
        Sout.log("Position Check Item", itemIndex)
        return !(itemIndex == -1)
    }

    /**
     * Redraws the row equal to itemObj and the rows after it.
     */
    fun checkItem(itemObj: Ufn.ContainerDisplay) {
        var itemIndex = dataSourceAsList().indexOf(itemObj)
        notifyItemChanged(itemIndex)
        notifyItemRangeChanged(itemIndex, itemCount)
    }
}
