/*
 * Hands only the data of a scan-up response to a completion typed Any?, so callers must cast it,
 * and a null data arrives as null.
 */
package com.lanleza.android.utils

import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.model.RootResponseModel

internal class ScanUpWithContainerCallback(private val completion: (Any?) -> Unit) : Function1<RootResponseModel<ScanUpShipmentResponseData.ScanUpData>, Unit> {
    override operator fun invoke(response: RootResponseModel<ScanUpShipmentResponseData.ScanUpData>) {
        completion(response.data)
    }
}
