/*
 * Declares small data classes that each wrap one or two values, grouped under nested classes that
 * hold no state and serve only as name scopes. Being data classes, instances with equal fields
 * compare equal and share a hash code.
 */
package com.lanleza.android.model.event

import com.lanleza.android.model.ContainerItemScan
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.modules.LoadingContainerToTruck.popToTransport.model.PopInput
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse

class Events {

    class PopPot {
        /**
         * The var field lets any holder of the instance replace the wrapped value.
         */
        data class PopInputData(var inputData: PopInput)

        data class PopToTransport(var trigger: String)

        data class UFNData(var ufn: ShipmentTransportModel)

        data class InputNote(var note: String)

    }

    class ItemEditing {

        data class RefreshPackageShipmentData (var shipmentItem: PackageVM.PackageShipment)

        data class UpdateDataSource(var dataSet: List<PackageVM.PackageShipment>)
    }

    class ListItemTap {
        /**
         * schedule may be null, and position is stored without any range check.
         */
        data class ScheduleFlightNumberEvent(var position: Int, var schedule: FlightNumberVM.ScheduleCheck?)

        data class ContainerUfnEvent(var position: Int, var container: Ufn.ContainerDisplay)
    }

    /**
     * Unlike most holders here, the field is val and cannot be reassigned after construction.
     */
    data class EditPackageShipment(val packageShipment: PackageVM.PackageShipment)

    data class ContainersLoading(val containers: List<ContainerItemScan>)

    data class ContainersUnloading(val containers: List<ContainerItemScan>)

    data class ScanTruckBundle(var truck: ScanTruckResponse.ScanTruckData)
}
