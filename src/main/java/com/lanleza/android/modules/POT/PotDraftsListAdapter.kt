/*
 * Feeds draft tasks to a RecyclerView: swapDataSource wraps each Entity.PotTask in a
 * PotTaskViewModel, and every holder gets the two callbacks given here, so remove and next taps
 * reach the owner with that row's item.
 */
package com.lanleza.android.modules.POT

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.model.Entity
import com.lanleza.android.utils.extension.getCtx

class PotDraftsListAdapter(private val dataSource: MutableList<PotTaskViewModel> = mutableListOf(),
                           private val didRemoveItem: (PotTaskViewModel) -> Unit = {},
                           private val didTapNextButton: (PotTaskViewModel) -> Unit = {}) :
    RecyclerView.Adapter<PotViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PotViewHolder {
        val inflater = LayoutInflater.from(parent.getCtx())
        // The cast is needed because PotViewHolder.init is typed to return
        // RecyclerView.ViewHolder.
        return PotViewHolder.init(inflater, parent, didRemoveItem, didTapNextButton) as PotViewHolder
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: PotViewHolder, position: Int) {
        holder.bindData(selectDraft(position))
    }

    fun selectDraft(position: Int): PotTaskViewModel {
        return dataSource[position]
    }

    // Replaces all rows at once, and an empty list clears the view.
    fun swapDataSource(list: List<Entity.PotTask>) {
        val collection = list.map { PotTaskViewModel(it) }
        dataSource.clear()
        dataSource.addAll(collection)
        notifyDataSetChanged()
    }
}
