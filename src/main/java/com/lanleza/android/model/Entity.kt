/*
 * Groups the draft data classes. A PotDraft wraps a list of PotTask entries. Each task bundles a
 * shipment, a scanned truck, the scanned containers and a type string. Every field has a default,
 * so either class can be built with no arguments.
 */
package com.lanleza.android.model

import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse

object Entity {
    data class PotDraft(
        var drafts: List<PotTask> = listOf()
    )

    data class PotTask(
        var id: String = "0",
        var ufn: ShipmentTransportModel = ShipmentTransportModel(),
        var truck: ScanTruckResponse.ScanTruckData = ScanTruckResponse.ScanTruckData(),
        var containers: List<ContainerItemScan> = listOf(),
        var type: String = ""
    )
}
