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

    /**
     * Resetting also clears the shipment so observers fall back to the empty state.
     */
    override fun resetStates() {
        super.resetStates()
        updateShipmentData(null)
    }

    /**
     * Copies every package and each package's tracking entries in their original order; an empty
     * list maps to an empty list.
     */
    fun mapShipmentData(it: ShipmentScanResponse) {
        _shipment.value = ScanShipmentVM.ScanShipment(
            id = it.id,
            code = it.code,
            createdAt = it.createdAt,
            departure = it.departure,
            scheduleId = it.scheduleId,
            destinationCityId = it.destinationCityId,
            originCityId = it.originCityId,
            senderName = it.senderName,
            senderPhone = it.senderPhone,
            receiverName = it.receiverName,
            receiverPhone = it.receiverPhone,
            isPaid = it.isPaid,
            metodeBayar = it.metodeBayar,
            amount = it.amount,
            packages = it.packages.map { pack ->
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
     * Calls scanShipment, not a container scan. Needs an attached activity; a null result keeps
     * the current shipment, and loading is hidden on both success and error.
     */
    fun scanPackageContainer(code: String) {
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
     * Passing null clears the shipment; setValue requires the main thread.
     */
    fun updateShipmentData(container: ScanShipmentVM.ScanShipment?) {
        _shipment.value = container
    }
}
