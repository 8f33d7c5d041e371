/*
 * Shows one picked paket as a row whose text follows a per-holder PaketViewModel. bindData pushes
 * the PaketPicked into the model, and the bindings made in setupViewModel update the code text and
 * the warning line. The adapter calls setupViewModel and setupUIAction once per holder at
 * creation, and bindData on every bind. The remove button passes the model's current paket, which
 * may be null, to the callback.
 */
package com.lanleza.android.modules.scanUp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.PaketPicked
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible
import com.lanleza.android.viewModels.PaketViewModel

class ScanUpPaketViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Never reassigned in this class; the ?. calls below only guard the nullable type.
     */
    private var viewModel: PaketViewModel? = PaketViewModel()

    // view binding
    val containerTx: AppCompatTextView = view.findViewById(R.id.container_name_tx)
    val containerWarningMessageTx: AppCompatTextView = view.findViewById(R.id.container_warning_message_tx)
    val removeBtn: AppCompatImageButton = view.findViewById(R.id.remove_btn)

    fun setupViewModel() {
        // bind any view with value model
        viewModel?.code?.bind {
            containerTx.text = it
        }


        // An empty message hides the warning line; any other text shows it.
        viewModel?.warningMessage?.bind {
            Sout.log("binding view holder waning message", it)
            containerWarningMessageTx.text = it
            showWarningMessage(it.isNotEmpty())
        }
    }

    fun setupUIAction(clickEvent: (PaketPicked?) -> Unit) {
        removeBtn.click {
            // The paket is read at tap time, so a recycled holder reports the row it is currently
            // bound to.
            clickEvent(viewModel?.getDataPaket())
        }
    }

    fun bindData(paket: PaketPicked) {
        viewModel?.updatePaket(paket)
    }

    private fun showWarningMessage(state: Boolean) {
        // Hiding first and showing only when state is true means each call fully decides
        // visibility.
        containerWarningMessageTx.gone()

        if (state) {
            containerWarningMessageTx.visible()
        }
    }

    companion object {
        fun initViewHholder(inflater: LayoutInflater, container: ViewGroup): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = inflater.inflate(R.layout.row_route_container_append_layout, container, false)
            return ScanUpPaketViewHolder(view)
        }
    }

}
