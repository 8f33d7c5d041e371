/*
 * Holder that only caches the txTitle text view and has no binding logic of its own.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R

class HomeCell(view: View): RecyclerView.ViewHolder(view) {
    val textTitle: AppCompatTextView = view.findViewById(R.id.txTitle)

}
