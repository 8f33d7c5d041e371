/*
 * Unwraps the ScanTruckData from the response envelope's data field, so the completion gets the
 * truck scan result without the wrapper.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.RootResponseModel
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse

class ScanTruckIdCallback(private val completion: (ScanTruckResponse.ScanTruckData) -> Unit): (RootResponseModel<ScanTruckResponse.ScanTruckData>) -> Unit {

    override fun invoke(response: RootResponseModel<ScanTruckResponse.ScanTruckData>) {
        completion(response.data)
    }

}
