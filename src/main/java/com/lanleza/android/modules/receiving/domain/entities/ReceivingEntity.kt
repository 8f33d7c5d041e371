/*
 * Holds the mutable receiving state that the repository stores locally: the scanned shipment, a
 * note, per-package inputs and their validation results.
 */
package com.lanleza.android.modules.receiving.domain.entities

import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.modules.receiving.data.models.PackageShipmentValidated

open class ReceivingEntity {
    var shipment: ScanShipmentVM.ScanShipment? = null
    var note: String = ""
    var packages: List<ReceivingPackage> = emptyList()
    var packagesValidation: List<PackageShipmentValidated> = emptyList()
}
