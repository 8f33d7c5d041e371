/*
 * Scans a container code and, once the container service returns it, routes to the next screen
 * based on the task code passed in the launching intent. Each scan goes through the online check
 * first. It then starts a request that shows progress and is held in a CompositeDisposable. On
 * success, gotoNextScreen opens scan-up, opens the container manager, or just closes this screen.
 * On a failure message, the message is shown and this screen stays open for another scan.
 */
package com.lanleza.android.modules.view.scanUp

import android.content.Intent
import android.os.Bundle

import com.lanleza.android.R
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.model.UserParsel
import com.lanleza.android.modules.scanUp.ScanUpPaketActivity
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.modules.view.containerManager.ContainerManagerActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.stringGet

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.toast

class ScanContainerActivity : BaseScanActivity(), ScanUp {

    /**
     * Holds every scan request so that onDestroy can dispose any request still running.
     */
    private val subs = CompositeDisposable()
    private val user = UserParsel.instance.loadUserData()
    /**
     * 99 matches neither SCAN_UP_TASK_CODE nor CONTAINER_MANAGER_TASK_CODE, so without a task code
     * a successful scan just closes this screen.
     */
    private var taskCode = 99

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)

        Sout.thisContext(this::class.java)

        if (intent != null) {
            val data = intent.extras

            if (data != null) {
                // Bundle.getInt returns 0 when the key is absent, so extras without task_code set
                // taskCode to 0 instead of keeping 99.
                taskCode = data.getInt("task_code")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every request added by makeScanContainerRequest and leaves the set
        // usable.
        subs.clear()
    }

    companion object {
        val TAG = ScanContainerActivity::class.java.simpleName
    }

    override fun titleScreen(): String {
        return stringGet(R.string.str_scan_container)
    }

    override fun scanResult(code: String) {
        super.scanResult(code)
        with(this@ScanContainerActivity) {
            // The first callback only toasts the lost-connection message; the container request is
            // made only through the second callback.
            isOnline({
                toast(stringGet(R.string.message_internet_lost))
            }, {
                makeScanContainerRequest(code)
            })
        }
    }

    private fun gotoNextScreen(data: ScanContainerVM.ScanContainerResponse?) {
        // A null response does nothing here, and progress was already hidden, so the screen stays
        // open for another scan.
        if (data != null) {
            when (taskCode) {
                // Scan up passes only the Container fields and closes this screen; the container
                // manager gets the whole response and keeps this screen on the back stack.
                Const.SCAN_UP_TASK_CODE -> showScanUpPaketScreen(
                    ScanContainerVM.Container(
                        data.id,
                        data.code,
                        data.createdAt,
                        data.departure,
                        data.flag,
                        data.scheduleId,
                        data.status
                    )
                )
                Const.CONTAINER_MANAGER_TASK_CODE -> showContainerManagerScreen(data)
                else -> finish()
            }
        }
    }

    private fun showContainerManagerScreen(data: ScanContainerVM.ScanContainerResponse) {
        with(this@ScanContainerActivity) {
            val intent = Intent(this, ContainerManagerActivity::class.java)
            intent.putExtra("container", data)
            startActivity(intent)
        }
    }

    /**
     * ScanUpPaketActivity receives only the Container copy, under the container_scan_up key.
     */
    private fun showScanUpPaketScreen(containerData: ScanContainerVM.Container) {
        with(this@ScanContainerActivity) {
            val intent = Intent(this, ScanUpPaketActivity::class.java)
            intent.putExtra("container_scan_up", containerData)
            startActivity(intent)
            // Finishing after startActivity removes this screen, so going back from the scan-up
            // screen skips it.
            finish()
        }
    }

    private fun makeScanContainerRequest(code: String) {
        // Both callbacks below hide this progress before showing a message or moving on.
        showProgress()

        val scanRequest = LibraryApi.shared
            .containerService
            .scanContainer(this@ScanContainerActivity, code, { message ->
                hideProgress()
                showMessage(message.message, message.title)
            }, { data ->
                hideProgress()
                gotoNextScreen(data)
            })

        subs.add(scanRequest)
    }

}
