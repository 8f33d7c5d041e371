/*
 * Handles the unloading variant of the truck scan. The subtitle is always the unloading string.
 * Each scanned code is checked with the same scanTruckId call, and on success the activity opens
 * UnloadingContainerActivity and closes itself. Requests are collected in subs and disposed in
 * onDestroy, so their callbacks stop once the screen is gone.
 */
package com.lanleza.android.modules.scanTruck

import android.content.Intent
import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.modules.UnloadingContainer.UnloadingContainerActivity
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import io.reactivex.disposables.CompositeDisposable

class ScanTruckUnloadingActivity: BaseScanActivity() {
    private val subs: CompositeDisposable = CompositeDisposable()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        subtitleText = stringGet(R.string.str_unloading)
    }

    override fun onDestroy() {
        super.onDestroy()
        subs.clear()
    }

    override fun titleScreen(): String {
        return stringGet(R.string.str_scan_truck)
    }

    override fun scanResult(code: String) {
        super.scanResult(code)
        validateTruck(code)
    }

    /**
     * Errors hide the spinner and show the server's title and message. A successful call with null
     * data only hides the spinner and leaves the scanner open for another try.
     */
    private fun validateTruck(code: String) {
        showProgress()
        val result = LibraryApi.shared.scanTruckId(
            this,
            code,
            { this.hideProgress();this.showPopupMessage(it.title, it.message) },
            {
                this.hideProgress()
                it?.let {
                    gotoScanContainersUnloading(it)
                }
            }
        )
        subs.add(result)
    }

    /**
     * The launched intent carries no extras. Finishing here means back from the unloading screen
     * skips this scanner.
     */
    private fun gotoScanContainersUnloading(truckData: ScanTruckResponse.ScanTruckData) {
        startActivity(
            Intent(this, UnloadingContainerActivity::class.java)
        )
        finish()
    }
}
