/*
 * Passes only the ScanUpData inside the response envelope to the completion. This differs from
 * ScanInboundContainerCallback, which forwards the whole envelope.
 */
package com.lanleza.android.utils

import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.model.RootResponseModel

class ScanUpCallback(private val completion: (ScanUpShipmentResponseData.ScanUpData) -> kotlin.Unit?): (RootResponseModel<ScanUpShipmentResponseData.ScanUpData>) -> Unit {
    override fun invoke(response: RootResponseModel<ScanUpShipmentResponseData.ScanUpData>) {
        completion(response.data)
    }

}
