/*
 * Shows a vertical list of sections, each holding its own nested list of shipment transports.
 * onCreateViewHolder sets up a holder's inner RecyclerView once: shared view pool, nested
 * scrolling off, a one-column vertical grid with spacing, and an inner UFNListAdapter wired to
 * this adapter's tap and delete callbacks. onBindViewHolder only hands the section model at that
 * position to the holder. swapData replaces every section and redraws the whole list.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.model.realm.SectionedShipmentTransportModel
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.utils.GridSpacingItemDecoration
import com.lanleza.android.utils.extension.ctx

/**
 * datasource is used by reference, so swapData also clears and refills the list the caller passed
 * in.
 */
class UFNSectionedListAdapter(val context: Context,
                               val datasource: MutableList<SectionedShipmentTransportModel>,
                               val itemTap: (ShipmentTransportModel) -> Unit = {},
                               val deleteAction: (String?) -> Unit = {},
                               val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool())
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = SectionedShipmentTransportViewHolder.init(LayoutInflater.from(context), parent).apply {
        rviewList.apply {
            // One pool shared by all sections lets the inner lists reuse each other's row views
            // instead of inflating new ones per section.
            setRecycledViewPool(viewPool)
            // Nested scrolling is off so the inner list does not scroll on its own inside the
            // outer list.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(ctx, 1, GridLayoutManager.VERTICAL, false)
            // The inner adapter is created once per holder, not on each bind, and forwards taps
            // and deletes to the callbacks given to this adapter.
            adapter = UFNListAdapter(itemTap = itemTap, deleteAction = deleteAction)
            addItemDecoration(GridSpacingItemDecoration(1, 16, true))
        }
    }

    override fun getItemCount(): Int = datasource.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = datasource[position]
        (holder as SectionedShipmentTransportViewHolder).bind(model)
    }

    fun swapData(newData : List<SectionedShipmentTransportModel>){
        datasource.clear()
        datasource.addAll(newData)
        // notifyDataSetChanged rebinds every row with no item animations, even if only one section
        // changed.
        notifyDataSetChanged()
    }
}
