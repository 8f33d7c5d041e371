/*
 * Handles a scanned container code for scan-up. The scan base class passes each code to
 * scanResult, which calls sendContainerData. That method shows progress and calls LibraryApi's
 * scanUpWithContainer. Each returned disposable goes into subs, which is cleared in onDestroy.
 */
package com.lanleza.android.modules.scanUp

import android.content.Intent
import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.cores.models.ScanUpShipmentResponseData
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.networking.ApiRequestHandler
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.toast

class ScanUpWithContainerActivity : BaseScanActivity() {

    /**
     * This holds the request subscriptions so they can be disposed when the activity is destroyed.
     */
    private val subs = CompositeDisposable()
    private val api = ApiRequestHandler.instance

    override fun titleScreen(): String {
        return this.stringGet(R.string.str_scan_container)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        Sout.thisContext(this.javaClass)
        this.subtitleText = stringGet(R.string.str_scan_up_as_container)
    }

    override fun scanResult(code: String) {
        // The base handling runs first, then the code is sent to the server.
        super.scanResult(code)
        this.sendContainerData(code)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes any pending request, so its callbacks do not touch a destroyed activity.
        this.subs.clear()
    }

    private fun gotoNextScreen(data : ScanUpShipmentResponseData.ScanUpData) {
        Sout.log("Scan Up Next Screen", data)
        resetInputCode()
        val intent = Intent(this, ScanUpResultActivity::class.java)
        intent.putExtra("data", data)
        startActivity(intent)
    }

    private fun sendContainerData(code : String) {
        // The progress and the request are started only inside the isOnline block.
        this.isOnline {
            this.showProgress()
            LibraryApi.shared.scanUpWithContainer(this, code,
                { info ->
                    this.hideProgress()
                    // The info callback stops the spinner and shows the returned title and message
                    // in a popup.
                    this.showPopupMessage(info.title, info.message)
                },
                { data ->
                    this.hideProgress()
                    // On success the returned data is not used; a toast confirms the scan and the
                    // activity closes.
                    toast(stringGet(R.string.message_success_scan_up_with_container))
                    finish()
                }).also { subs.add(it) }
        }
    }
}
