/*
 * Callbacks the scan presenter drives: progress and message display, plus navigation either to the
 * next screen with the mapped shipment or to payment confirmation with the raw response.
 */
package com.lanleza.android.modules.validasiBerat

import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.modules.view.ProgressView
import com.lanleza.android.modules.view.ShowMessageView

interface ShipmentScanProtocol : ProgressView, ShowMessageView {
    fun gotoNextScreen                (shipmentData: ScanShipmentVM.ScanShipment)
    fun gotoPaymentConfirmationScreen (data: ShipmentScanResponse)
}
