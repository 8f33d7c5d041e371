/*
 * Scans a shipment code and hands it to a ShipmentScanPresenter, which calls back into this
 * activity through the ShipmentScanProtocol methods to move on. The presenter is built in
 * onCreateActivity with a fresh CompositeDisposable and an ApiRequestHandler, and its tasks are
 * cleaned in onDestroy, so its work is tied to this activity's lifetime. scanResult sends the code
 * only on the online path; otherwise it shows a toast. The presenter then routes either to payment
 * confirmation, carrying the shipment id, code and amount as JSON, or to the weight validation
 * screen with the scanned shipment.
 */
package com.lanleza.android.modules.receiving.presentation.obsolette

import android.content.Intent
import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.model.PaymentConfirmationModel
import com.lanleza.android.modules.Payment.PaymentConfirmationActivity
import com.lanleza.android.modules.validasiBerat.ShipmentScanPresenter
import com.lanleza.android.modules.validasiBerat.ShipmentScanProtocol
import com.lanleza.android.modules.validasiBerat.ValidasiBeratActivity
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.toast

class ShipmentScanValidasiBeratActivity: BaseScanActivity(), ShipmentScanProtocol, ReceivingProcess {

    companion object {
        val TAG: String = ShipmentScanValidasiBeratActivity::class.java.simpleName
    }

    private var presenter: ShipmentScanPresenter? = null

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        Sout.thisContext(javaClass)

        val taskDisposable = CompositeDisposable()
        presenter = ShipmentScanPresenter(this,
                this, taskDisposable, ApiRequestHandler())

        subtitleText = this.stringGet(R.string.str_weight_validation)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.cleanTasks()
    }

    override fun titleScreen(): String {
        return stringGet(R.string.str_shipment_scan)
    }

    override fun scanResult(code: String) {
        Sout.log("Scan", code)
        // isOnline picks which block runs: the first block is the no-connection path and the
        // trailing block is the online path.
        isOnline({
            toast(stringGet(R.string.message_internet_lost))
        }) {
            presenter?.requestShipmentData(this, code)
        }
    }

    override fun gotoPaymentConfirmationScreen(data: ShipmentScanResponse) {
        val paymentModel = PaymentConfirmationModel.Builder()
                .addShipmentId(data.id)
                .addShipmentCode(data.code)
                .addAmount(data.amount)
                .build()

        val intent = Intent(this, PaymentConfirmationActivity::class.java)
        intent.putExtra(PaymentConfirmationActivity.KEY_SHIPMENT, paymentModel.toJson())
        startActivity(intent)

        // Closes the scan screen after payment confirmation opens, while gotoNextScreen leaves it
        // open on the back stack.
        finish()
    }

    override fun gotoNextScreen(shipmentData: ScanShipmentVM.ScanShipment) {
        val intent = Intent(this, ValidasiBeratActivity::class.java)
        intent.putExtra("shipment", shipmentData)
        startActivity(intent)
    }

}
