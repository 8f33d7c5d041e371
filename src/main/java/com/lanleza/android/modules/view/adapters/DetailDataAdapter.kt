/*
 * Shows DetailData entries as label/value rows, with style choosing one row layout for every row.
 * Every holder is a DataHolder, created in onCreateViewHolder and filled from datasrc by position
 * in onBindViewHolder.
 */
package com.lanleza.android.modules.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.DetailData
import com.lanleza.android.utils.AdapterStyle
import com.lanleza.android.utils.extension.getCtx

class DetailDataAdapter(var datasrc:ArrayList<DetailData>, val style:AdapterStyle): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    class DataHolder(val view:View) : RecyclerView.ViewHolder(view){
        val labelTx: TextView = view.findViewById(R.id.labelTx)
        val valueTx: TextView = view.findViewById(R.id.valueTx)

        fun bindData(data:DetailData){
            labelTx.text = data.label
            valueTx.text = data.value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // TABLE uses row_item_data and LIST uses row_item_data_list. Both layouts need labelTx and
        // valueTx, or DataHolder's non-null fields fail when the holder is created.
        val layout = when(style){
            AdapterStyle.TABLE -> R.layout.row_item_data
            AdapterStyle.LIST  -> R.layout.row_item_data_list
        }

        val row = LayoutInflater.from(parent.getCtx())
            .inflate(
                layout,
                parent,
                false
            )
        return DataHolder(row)
    }

    override fun getItemCount(): Int = datasrc.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast cannot fail because onCreateViewHolder only ever creates DataHolder.
        val dataHolder = holder as DataHolder
        dataHolder.bindData(datasrc[position])
    }
}
