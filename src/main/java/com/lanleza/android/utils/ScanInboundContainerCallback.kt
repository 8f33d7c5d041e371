/*
 * Forwards the whole RootResponseModel of ScanDownData to the completion. Unlike ScanUpCallback,
 * it does not unwrap the data field first.
 */
package com.lanleza.android.utils

import com.lanleza.android.cores.models.ScanDownShipmentResponseData
import com.lanleza.android.model.RootResponseModel

class ScanInboundContainerCallback(private val completion: (RootResponseModel<ScanDownShipmentResponseData.ScanDownData>) -> kotlin.Unit?):(RootResponseModel<ScanDownShipmentResponseData.ScanDownData>) -> Unit {
    override fun invoke(response: RootResponseModel<ScanDownShipmentResponseData.ScanDownData>) {
        completion(response)
    }
}
