/*
 * Displays one scanned item in a RecyclerView row. Each holder owns its own item view model.
 * bindData pushes an item into that model, and the Box listeners registered in setupViewModel copy
 * the code and warning text into the row's views. The remove button reports the row's adapter
 * position and current item to the callback given to setupUIAction.
 */
package com.lanleza.android.modules.ScanCamera

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.modules.ScanCamera.ExampleDataModel.Item
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible

class ExampleItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private var viewModel: ExampleItemScanViewModel? = ExampleItemScanViewModel()

    val containerTx : AppCompatTextView = view.findViewById(R.id.container_name_tx)
    val containerWarningMessageTx : AppCompatTextView = view.findViewById(R.id.container_warning_message_tx)
    val removeBtn : AppCompatImageButton = view.findViewById(R.id.remove_btn)

    fun setupViewModel() {
        this.viewModel?.code?.bind {
            containerTx.text = it
        }
        this.viewModel?.warningMessage?.bind {
            Sout.log("binding view holder waning message", it)
            containerWarningMessageTx.text = it
            // A non-empty message shows the warning view, and an empty one hides it with gone. For
            // example, "" removes the view from the layout.
            if (it.count() > 0) {
                showWarningMessage(true)
            } else {
                showWarningMessage(false)
            }
        }
    }

    fun setupUIAction(clickEvent: (( row: Int, container: Item?) -> Unit)?) {
        removeBtn.click {
            // adapterPosition is read when the button is clicked, so it reflects the row's current
            // position after earlier removals, not its position when the listener was attached.
            clickEvent?.invoke(adapterPosition, this.viewModel?.getDataContainer())
        }
    }

    fun bindData(container : Item){
        this.viewModel?.updateContainer(container)
    }

    private fun showWarningMessage(state: Boolean) {
        if (state) {
            containerWarningMessageTx.visible()
        } else {
            containerWarningMessageTx.gone()
        }
    }

}
