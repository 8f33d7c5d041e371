/*
 * Extracts the PackageShipment from the response envelope's data field and passes only that to the
 * completion.
 */
package com.lanleza.android.utils

import com.lanleza.android.cores.models.PackageShipment
import com.lanleza.android.model.RootResponseModel

class ScanItemLabelCallback(private val completion: (PackageShipment) -> kotlin.Unit?) : (RootResponseModel<PackageShipment>) -> Unit {
    override fun invoke(response: RootResponseModel<PackageShipment>) {
        completion(response.data)
    }
}
