/*
 * Runs the container scanning screen: on first creation it puts the hub list in the content area
 * and, if the launching intent carries a container, opens the close-container dialog for it. Each
 * later scan reaches scanResult, which, when online, asks the container service with progress
 * shown. An error message goes to a popup, and a container result goes to the same dialog. Pending
 * requests sit in one disposable set that is cleared when the activity is destroyed.
 */
package com.lanleza.android.modules.view.containerManager

import android.os.Bundle
import com.lanleza.android.R
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PopupProgress
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import io.reactivex.disposables.CompositeDisposable

class ContainerManagerActivity: BaseScanActivity() {

    /**
     * Holds every scan request so onDestroy can cancel all of them at once.
     */
    private val subs = CompositeDisposable()

    override fun onCreateActivity(instanceState: Bundle?) {
        super.onCreateActivity(instanceState)
        Sout.thisContext(this::class.java)

        progressView = PopupProgress(this)

        // The hubs with open containers come first; back returns to the scanner below them.
        if (instanceState == null) supportFragmentManager.beginTransaction().addToBackStack(HubListScreen.TAG)
            .replace(R.id.content_layout, HubListScreen.newInstance(), HubListScreen.TAG).commit()
        // A container scanned before this screen (task 346) opens as one scanned here does.
        if (instanceState == null) intent.getParcelableExtra<ScanContainerVM.ScanContainerResponse>("container")?.let { showCloseContainer(it) }

    }

    override fun onResume() {
        super.onResume()
        Sout.thisContext(this::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes pending requests, so their callbacks no longer reach this destroyed
        // activity.
        subs.clear()
    }

    override fun titleScreen() = stringGet(R.string.str_scan_container)

    override fun scanResult(code: String) {
        super.scanResult(code)
        this.makeRequestScanContainer(code)
    }

    private fun makeRequestScanContainer(code: String) {
        isOnline {
            showProgress()

            val sub = LibraryApi.shared.containerService.scanContainer(this, code, { message ->
                hideProgress()
                showPopupMessage(message.title, message.message)
            }, { containerData ->
                hideProgress()
                // A null result only hides the progress and opens no dialog.
                containerData?.let { showCloseContainer(it) }
            })

            subs.add(sub)
        }
    }

    private fun showCloseContainer(containerData: ScanContainerVM.ScanContainerResponse) {
        val fragment = CloseContainerDialog.newInstance(containerData)
        // Not cancelable, so the back button and taps outside do not dismiss it.
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, CloseContainerDialog.TAG)
    }
}
