/*
 * Row for one scanned container that keeps its views in step with a per-holder
 * ContainerScanViewModel. The adapter must call setupViewModel and setupUIAction once after
 * construction, then bindData for each item. bindData only hands the container to the view model,
 * and the callbacks registered in setupViewModel write the code and warning text into the views.
 * The remove button reports the view model's current container back through the adapter's
 * callback.
 */
package com.lanleza.android.modules.view.adapters

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.viewModels.ContainerScanViewModel

class ContainerScanViewHolder(val view: View) : RecyclerView.ViewHolder(view){

    private  var viewModel: ContainerScanViewModel? = null

    val containerTx: AppCompatTextView = view.findViewById(R.id.container_name_tx)
    val containerWarningMessageTx: AppCompatTextView = view.findViewById(R.id.container_warning_message_tx)
    val removeBtn: AppCompatImageButton = view.findViewById(R.id.remove_btn)

    init {
        // Created in init so it already exists when the adapter calls setupViewModel right after
        // construction.
        viewModel = ContainerScanViewModel()
    }


    fun setupViewModel(){
        viewModel?.code?.bind {
            containerTx.text = it
        }

        viewModel?.warningMessage?.bind {
            Sout.log("binding view holder waning message",it)
            containerWarningMessageTx.text = it

            // An empty warning hides the warning view; any other text shows it.
            if (it.isNotEmpty()){
                showWarningMessage(true)
            }else{
                showWarningMessage(false)
            }
        }
    }

    fun setupUIAction(clickEvent: (ContainerItemScan?) -> Unit){
        removeBtn.click {
            // The value handed over can be null, since viewModel is nullable.
            clickEvent.invoke(viewModel?.getDataContainer())
        }
    }

    fun bindData(container:ContainerItemScan){
        viewModel?.updateContainer(container)
    }


    private fun showWarningMessage(state:Boolean){
        if (state){
            containerWarningMessageTx.visible()
        }else{
            containerWarningMessageTx.gone()
        }
    }
}
