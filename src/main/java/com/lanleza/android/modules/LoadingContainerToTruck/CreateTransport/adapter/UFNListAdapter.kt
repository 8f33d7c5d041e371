/*
 * Adapts a flat list of shipment transports into rows rendered by UFNItemViewHolder. The caller
 * supplies the choose callback, which receives the whole item, and the delete callback, which
 * receives only its code; both default to doing nothing. swapData replaces the content in place,
 * and the sectioned holder calls it on each bind.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.utils.extension.click

class UFNListAdapter(
                    var datasource : ArrayList<ShipmentTransportModel> = arrayListOf(),
                    val itemTap: (ShipmentTransportModel) -> Unit = {},
                    val deleteAction: (String?) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Listeners are attached once per holder and read holder.adapterPosition when clicked, so a
    // recycled holder reports the item it currently shows, not the one it was created for.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = UFNItemViewHolder.init(inflater,parent)

        holder.callButton.click {
            itemTap(datasource[holder.adapterPosition])
        }

        holder.cancelButton.click {
            deleteAction(datasource[holder.adapterPosition].code)
        }

        return holder
    }

    override fun getItemCount(): Int {
        return datasource.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = datasource[position]
        (holder as UFNItemViewHolder).bind(model)
    }

    // Copies newData into the existing datasource list rather than replacing the reference, then
    // redraws every row because no per-item changes are computed.
    fun swapData(newData: List<ShipmentTransportModel>) {
        this.datasource.clear()
        this.datasource.addAll(newData)
        this.notifyDataSetChanged()
    }

}
