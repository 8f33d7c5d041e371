/*
 * Generic RecyclerView holder base; each subclass renders one T item in bind.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemview: View) : RecyclerView.ViewHolder(itemview) {
    abstract fun bind(item: T)
}
