/*
 * Scans a shipment by code for proof of delivery and publishes the result as LiveData.
 * scanShipment calls LibraryApi and shows a loading indicator while the request runs. A non-null
 * response is turned into a ScanShipment by mapShipmentData, which also converts each nested
 * package and its tracking entries. resetStates clears the shipment to null so a new scan starts
 * from empty.
 */
package com.lanleza.android.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.model.PackageVM
import com.lanleza.android.utils.LibraryApi

class ScanShipmentPODCustomerViewModel : BaseViewModel() {
    private val _shipment = MutableLiveData<ScanShipmentVM.ScanShipment>()
    val shipment: LiveData<ScanShipmentVM.ScanShipment> get() = _shipment

    override fun resetStates() {
        super.resetStates()
        updateShipmentData(null)
    }

    /**
     * Copies the shipment fields directly and builds one PackageShipment for each response
     * package, in the same order. Inside each package, every tracking entry becomes a
     * PackageShipmentTracking whose time comes from the entry's at field. A response with no
     * packages gives an empty list.
     */
    fun mapShipmentData(response: ShipmentScanResponse) {
        _shipment.value = ScanShipmentVM.ScanShipment(
            id = response.id,
            code = response.code,
            createdAt = response.createdAt,
            departure = response.departure,
            scheduleId = response.scheduleId,
            destinationCityId = response.destinationCityId,
            originCityId = response.originCityId,
            senderName = response.senderName,
            senderPhone = response.senderPhone,
            receiverName = response.receiverName,
            receiverPhone = response.receiverPhone,
            isPaid = response.isPaid,
            metodeBayar = response.metodeBayar,
            amount = response.amount,
            packages = response.packages.map { pack ->
                PackageVM.PackageShipment(
                    id = pack.id,
                    code = pack.code,
                    createdAt = pack.createdAt,
                    note = pack.note,
                    status = pack.status,
                    width = pack.width,
                    height = pack.height,
                    length = pack.length,
                    weight = pack.weight,
                    tracking = pack.tracking.map { tracking ->
                        PackageVM.PackageShipmentTracking(
                            time = tracking.at,
                            description = tracking.description,
                        )
                    },
                )
            },
        )
    }

    /**
     * Needs an attached activity; a null result keeps
     * the current shipment, and loading is hidden on both success and error.
     */
    fun scanShipment(code: String) {
        showLoading(true)
        addNetworkTask(
            task = LibraryApi.shared.scanShipment(
                ctx = activity!!,
                code = code,
                failureHandler = {
                    showLoading(false)
                    setMessage(it.title, it.message)
                },
                completion = {
                    showLoading(false)
                    it?.let {
                        mapShipmentData(it)
                    }
                }
            )
        )
    }

    /**
     * Passing null clears the shipment. resetStates uses this to empty the screen state.
     */
    fun updateShipmentData(shipment: ScanShipmentVM.ScanShipment?) {
        _shipment.value = shipment
    }
}
