/*
 * Shows one shipment transport (UFN) row: code, schedule hour with date, destination city and
 * container count, plus a choose button and a cancel button. bind first sets both buttons from the
 * container count. A status check chosen by PrefHelper.pop_pod_task_status then sets the choose
 * button again. Clicks are wired by the adapter, so this holder only sets text and visibility.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.lanleza.android.R
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.extension.getCtx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible

class UFNItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val titleTx: AppCompatTextView  = view.findViewById(R.id.txCode)
    val hourTx: AppCompatTextView  = view.findViewById(R.id.txHour)
    val hourValueTx: AppCompatTextView  = view.findViewById(R.id.txHourValue)
    val cityTx: AppCompatTextView  = view.findViewById(R.id.txCity)
    val cityValueTx: AppCompatTextView  = view.findViewById(R.id.txCityValue)
    val containerTx: AppCompatTextView  = view.findViewById(R.id.txContainer)
    val containerValueTx: AppCompatTextView  = view.findViewById(R.id.txContainerValue)
    val callButton: AppCompatButton  = view.findViewById(R.id.callButton)
    val cancelButton: AppCompatButton  = view.findViewById(R.id.cancel_button)

    /**
     * Assigned at the start of every bind and read by the private checks, so those checks are only
     * valid once bind has set it.
     */
    lateinit var dataItem: ShipmentTransportModel

    fun bind(item:ShipmentTransportModel) {

        this.dataItem = item

        // A UFN without containers shows the cancel (delete) button.
        validateContainerSize()

        val activity = titleTx.getCtx() as Activity

        this.titleTx.text = item.code

        this.hourTx.text = stringGet(activity,R.string.str_clock_date_label)
        this.cityTx.text = stringGet(activity,R.string.str_destination_city)
        this.containerTx.text = stringGet(activity,R.string.str_container)

        callButton.text = stringGet(activity,R.string.str_choose)

        // The hour and date are joined with a slash; a null field is printed as the text null by
        // the string template.
        hourValueTx.text = "${dataItem.scheduleHour} / ${dataItem.date}"
        cityValueTx.text = dataItem.destinationCity
        // A null containers list is shown as 0, matching how validateContainerSize counts it.
        containerValueTx.text = (dataItem.containers?.size ?: 0).toString()

        // This runs after validateContainerSize and sets callButton again, so the status decides
        // its final visibility, while cancelButton keeps the choice made from the container count.
        if(PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE){
            checkUFNStatus()
        } else {
            checkUFNFinishStatus()
        }
    }

    /**
     * Used when the task status is not the POP task code: a status of exactly "finish" hides the
     * choose button, and any other value, null included, shows it.
     */
    private fun checkUFNFinishStatus(){

        if(dataItem.status == "finish"){
            callButton.gone()
        } else {
            callButton.visible()
        }

    }

    /**
     * Used for the POP task code: only the exact string "used" hides the choose button.
     */
    private fun checkUFNStatus(){

        if(dataItem.status == "used"){
            callButton.gone()
        } else {
            callButton.visible()
        }
    }

    /**
     * A null list counts as empty; any count above zero shows choose and hides cancel.
     */
    private fun validateContainerSize(){

        val contSize = dataItem.containers?.size ?: 0

        if( contSize == 0 ){
            callButton.gone()
            cancelButton.visible()
        } else {
            callButton.visible()
            cancelButton.gone()
        }
    }

    companion object{
        fun init(inflater: LayoutInflater, container: ViewGroup): UFNItemViewHolder {
            val view = inflater.inflate(R.layout.row_ufn_layout,container,false)
            return UFNItemViewHolder(view)
        }
    }
}
