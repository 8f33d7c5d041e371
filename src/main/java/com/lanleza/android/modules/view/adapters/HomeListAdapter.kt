/*
 * Shows each HomeMenu entry's title in an inflated row and reports taps back through itemTap with
 * the tapped menu and its position.
 */
package com.lanleza.android.modules.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.HomeMenu
import com.lanleza.android.utils.extension.click

class HomeListAdapter(val datasource: List<HomeMenu>, val itemTap: (HomeMenu, Int) -> Unit): RecyclerView.Adapter<HomeCell>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCell {
        val cell = HomeCell(LayoutInflater.from(parent.context).inflate(R.layout.home_menu_row_layout, parent, false))
        // The listener is attached once per created cell and reads adapterPosition at tap time, so
        // it serves whatever item the cell is later rebound to.
        cell.itemView.click { itemTap(datasource[cell.adapterPosition], cell.adapterPosition) }

        return cell
    }

    override fun getItemCount(): Int {
        return datasource.size
    }

    override fun onBindViewHolder(holder: HomeCell, position: Int) {
        holder.textTitle.text = datasource.get(position).title


    }
}
