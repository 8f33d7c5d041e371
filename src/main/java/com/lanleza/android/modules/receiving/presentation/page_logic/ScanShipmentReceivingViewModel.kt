/*
 * Scans a shipment code through LibraryApi and picks the next step. An unpaid, in-progress COD
 * shipment sets paymentStatus to true, any other returned shipment marks the task complete, and an
 * error or null response marks it failed. The stored response then feeds getShipmentData and
 * getPaymentInformationData, so both expect a successful fetchShipment first.
 */
package com.lanleza.android.modules.receiving.presentation.page_logic

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.viewModels.BaseViewModel

class ScanShipmentReceivingViewModel : BaseViewModel() {

    private val _paymentStatus = MutableLiveData<Boolean>()
    val paymentStatus: LiveData<Boolean> get() = _paymentStatus
    private var shipmentResponse: ShipmentScanResponse? = null

    init {
        _paymentStatus.value = false
    }

    fun fetchShipment(code: String) {
        showLoading(true)
        // Requires activity to be set; the first lambda handles errors and the trailing lambda
        // handles the response.
        addNetworkTask(LibraryApi.shared.scanShipment(activity!!, code, {
            showLoading(false)
            setMessage(it.title, it.message)
            updateTaskCompletion(false)
        }) { response ->
            showLoading(false)
            response?.let {
                shipmentResponse = it
                // An unpaid COD shipment that is still in progress must be paid first
                if (it.metodeBayar == "COD" && !it.isPaid && it.status == "on_progress") {
                    updatePaymentStatus(true)
                } else {
                    updateTaskCompletion(true)
                }
            } ?: updateTaskCompletion(false)
        })
    }

    fun updatePaymentStatus(state: Boolean) {
        _paymentStatus.value = state
    }

    fun getShipmentData(): ScanShipmentVM.ScanShipment? {
        shipmentResponse ?: return null
        val scanShipmentVM = ScanShipmentVM.instance
        // Clears the shared instance's managed packages so that packages from an earlier scan are
        // not carried into this mapping.
        scanShipmentVM.resetManagedPackages()
        return scanShipmentVM.mapData(shipmentResponse!!)
    }

    /**
     * Throws if fetchShipment has not stored a response.
     */
    fun getPaymentInformationData(): ShipmentScanResponse = shipmentResponse!!
}
