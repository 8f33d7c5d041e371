/*
 * Takes a RootResponseModel of ShipmentScanResponse and passes only its data field to the
 * completion, dropping the envelope.
 */
package com.lanleza.android.utils

import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.model.RootResponseModel

class ScanShipmentCallback(private val completion: (responseData: ShipmentScanResponse) -> Unit): (RootResponseModel<ShipmentScanResponse>) -> Unit {
    override fun invoke(response: RootResponseModel<ShipmentScanResponse>) {
        completion(response.data)
    }

}
