/*
 * Receives a scanned code from the base scan activity, writes it into the input field and, when
 * online, sends it to the scan-shipment API while showing progress. A successful response is
 * mapped to a `ScanShipmentVM` model and passed to `PODCustomerActivity`, and a failure shows a
 * popup. Each request is kept in `subs` until `onDestroy` clears it.
 */
package com.lanleza.android.modules.podCustomer

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatEditText

import com.lanleza.android.R
import com.lanleza.android.blueprints.PODCustomerProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.cores.models.ShipmentScanResponse
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler

import io.reactivex.disposables.CompositeDisposable

class ShipmentScanActivityForPOD: BaseScanActivity(), PODCustomerProcess {
    /**
     * Holds the in-flight scan requests so they can be dropped together when the activity is
     * destroyed.
     */
    var subs = CompositeDisposable()
    private val api = ApiRequestHandler.instance

    //region OVERRIDE

    override fun titleScreen(): String {
        return this.stringGet(R.string.str_shipment_scan)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        Sout.thisContext(this.javaClass)

        subtitleText = this.stringGet(R.string.str_pod_customer)
    }

    override fun onDestroy() {
        super.onDestroy()

        // `clear` disposes every held request but leaves the container usable, so a late callback
        // does not touch a destroyed activity.
        subs.clear()
    }

    override fun scanResult(code: String) {
        findViewById<AppCompatEditText>(R.id.edInputCode).setText(code)
        makeRequestShipmentScan(code)
    }

    //region DESTINE

    fun gotoPodCustomerScreen(data: ShipmentScanResponse?) {
        // A null response ends here with no navigation, and the input code is not reset.
        data ?: return

        val shipment = ScanShipmentVM.instance.mapData(data)

        Intent(this, PODCustomerActivity::class.java).let {
            // The extra key is a plain string literal, so any reader of this intent must use the
            // same string.
            it.putExtra("shipment", shipment)
            startActivity(it)

            // Clearing the input after the new activity starts leaves an empty field when the user
            // comes back.
            resetInputCode()
        }
    }

    //endregion

    //region API

    private fun makeRequestShipmentScan(code: String) {
        this.isOnline {
            showProgress()

            // Both callbacks hide the progress indicator before showing a popup or navigating.
            val shipmentScanRequest = LibraryApi.shared.scanShipment(this, code,
                failureHandler = {
                    hideProgress()
                    this.showPopupMessage(it.title, it.message)
                }, completion = {
                hideProgress()
                gotoPodCustomerScreen(it)
            })
            // Registered so that `onDestroy` can dispose it.
            subs.add(shipmentScanRequest)
        }
    }

    //endregion
}
