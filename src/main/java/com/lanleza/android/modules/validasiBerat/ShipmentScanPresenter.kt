/*
 * Runs a shipment scan through LibraryApi and routes the result to a ShipmentScanProtocol view. On
 * success it resets the managed packages in ScanShipmentVM, maps the response, and sends COD
 * shipments that are unpaid and in progress to payment confirmation; all others go to the next
 * screen. The request is added to the caller's subs, which cleanTasks clears.
 */
package com.lanleza.android.modules.validasiBerat

import android.app.Activity
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.UserParsel
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable

class ShipmentScanPresenter (
    val view    : ShipmentScanProtocol?,
    val context : Activity,
    val subs    : CompositeDisposable,
    val api     : ApiRequestHandler
) {

    private val user = UserParsel.instance.loadUserData()

    fun requestShipmentData (ctx: Activity, code: String) {
        view?.showProgress()

        val taskRequest = LibraryApi.shared.scanShipment(
            ctx   = ctx,
            code = code,

            failureHandler = {
                view?.hideProgress()
                view?.showMessage(it.message, it.title)
            },

            completion = {
                view?.hideProgress()
                it?.let { data ->
                    val model = ScanShipmentVM.instance
                    // The reset runs before either branch, so the COD path also clears the managed
                    // packages.
                    model.resetManagedPackages()
                    val shipmentData = model.mapData(data)

                    // isPaid == false does not match a null isPaid, so such a shipment goes to the
                    // next screen.
                    if (data.metodeBayar == "COD" && (data.isPaid == false &&
                                data.status == "on_progress")) {
                        view?.gotoPaymentConfirmationScreen(data)
                        // Returns only from the completion lambda, skipping gotoNextScreen.
                        return@scanShipment
                    }

                    // If the response is null, only the progress indicator is hidden and no
                    // navigation happens.
                    view?.gotoNextScreen(shipmentData)
                }
            }
        )

        subs.add(taskRequest)

    }

    /**
     * subs is supplied by the caller, so this disposes every task in it, not just the scan
     * requests.
     */
    fun cleanTasks () {
        subs.clear()
    }

}
