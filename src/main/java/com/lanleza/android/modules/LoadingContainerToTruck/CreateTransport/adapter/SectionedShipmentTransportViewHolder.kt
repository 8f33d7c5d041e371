/*
 * Binds one date section of shipment transports: the header shows the section's date string, and
 * the nested list is refilled with that section's UFN entries through its UFNListAdapter. Rows are
 * inflated from row_section_ufn through init.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.realm.SectionedShipmentTransportModel
import com.lanleza.android.utils.extension.getCtx

class SectionedShipmentTransportViewHolder(val view : View):RecyclerView.ViewHolder(view) {

    val titleTx : AppCompatTextView  = view.findViewById(R.id.tx_title_header)
    val rviewList : RecyclerView = view.findViewById(R.id.rview_list)

    lateinit var dataItem: SectionedShipmentTransportModel

    /**
     * Stores the section, sets the header, then hands its ufns to the nested adapter; the nested
     * RecyclerView must already carry a UFNListAdapter, because the unchecked cast fails on any
     * other adapter or on null.
     */
    fun bind(item : SectionedShipmentTransportModel){

        this.dataItem = item

        val activity = titleTx.getCtx() as Activity

        this.titleTx.text = item.dateStr

        (rviewList.adapter as UFNListAdapter).swapData(item.ufns)
    }

    companion object{

         fun init(inflater: LayoutInflater, container: ViewGroup): SectionedShipmentTransportViewHolder {
            val view = inflater.inflate(R.layout.row_section_ufn,container,false)
            return  SectionedShipmentTransportViewHolder(view)
        }

    }


}
