/*
 * Sends each scanned code to the inbound-container scan request and reports the outcome on this
 * scan screen. The request is made inside the isOnline block, with progress shown before the call
 * and hidden in either callback. A failure shows a popup; a success clears the input and toasts
 * the server message. Pending requests are kept in subs and cleared when the activity is
 * destroyed.
 */
package com.lanleza.android.modules.ScanDown

import android.os.Bundle

import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanDownShipmentResponseData
import com.lanleza.android.model.RootResponseModel
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.MessageInfo
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.toast

class ScanDownActivity : BaseScanActivity() {

    /**
     * Collects each request's disposable; clear() in onDestroy disposes them so callbacks stop
     * reaching a destroyed screen.
     */
    var subs: CompositeDisposable = CompositeDisposable()
    private val api: ApiRequestHandler = ApiRequestHandler.instance

    override fun titleScreen(): String = stringGet(R.string.str_scan_package)




    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        Sout.thisContext(javaClass)
        subtitleText = stringGet(R.string.str_scan_down)
    }


    override fun onDestroy() {
        super.onDestroy()
        subs.clear()
    }

    override fun scanResult(code: String) {
        super.scanResult(code)
        makeRequestScanInboundContainer(code)
    }

    private fun makeRequestScanInboundContainer(code: String) {
        isOnline {
            // Hides the progress shown before the request, since the request ends here.
            fun fail(info: MessageInfo) {
                hideProgress()
                showPopupMessage(info.title, info.message)
            }

            fun success(response: RootResponseModel<ScanDownShipmentResponseData.ScanDownData>) {
                hideProgress()
                // Resets the input so the next scan starts empty.
                resetInputCode()
                toast(response.message)

            }
            showProgress()
            // The local functions are passed as callbacks, and the returned disposable is tracked
            // for cleanup.
            subs.add(LibraryApi.shared.scanInboundContainer(this, code, ::fail, ::success))
        }
    }
}
