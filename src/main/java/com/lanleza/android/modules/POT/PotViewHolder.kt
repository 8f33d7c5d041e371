/*
 * Binds one draft row. init inflates row_pot_draft_layout and builds the holder, and the
 * constructor looks up the three text views and two buttons once. bindData fills the texts and
 * records the item that later button taps report.
 */
package com.lanleza.android.modules.POT

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.utils.extension.click

class PotViewHolder(val view: View,
                    val removeAction: (item: PotTaskViewModel) -> Unit = {},
                    val nextAction: (item: PotTaskViewModel) -> Unit = {}
) : RecyclerView.ViewHolder(view){

    val removeButton: AppCompatButton = view.findViewById(R.id.remove_button)
    val nextButton: AppCompatButton = view.findViewById(R.id.next_button)
    val txUfn: AppCompatTextView = view.findViewById(R.id.txCode)
    val txTruck: AppCompatTextView = view.findViewById(R.id.tx_truck_value)
    val txContainerCount: AppCompatTextView = view.findViewById(R.id.txContainerValue)

    // Placeholder until bindData runs, so a tap before binding passes this default item.
    private var viewModel = PotTaskViewModel()

    // Listeners are set once per holder and read viewModel when tapped, so a recycled holder
    // reports the item it was last bound to.
    init {
        removeButton click { removeAction(viewModel) }
        nextButton click { nextAction(viewModel) }
    }
    fun bindData(item: PotTaskViewModel){
        viewModel = item
        txUfn.text = item.getUfnCode()
        txTruck.text = item.getTruckNumber()
        txContainerCount.text = item.getContainerCount().toString()
    }
    companion object {
        fun init(inflater: LayoutInflater,
                 container: ViewGroup,
                 removeAction: (item: PotTaskViewModel) -> Unit = {},
                 nextAction: (item: PotTaskViewModel) -> Unit = {}
        ): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView adds the row itself.
            val view: View = inflater.inflate(
                R.layout.row_pot_draft_layout, container, false)
            return PotViewHolder(view, removeAction, nextAction)
        }
    }
}
