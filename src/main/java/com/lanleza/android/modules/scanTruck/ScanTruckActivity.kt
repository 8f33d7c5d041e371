/*
 * Validates a scanned truck code with the server and hands the result back to an earlier screen.
 * Each scan goes to LibraryApi.shared.scanTruckId. On success, the returned truck data is posted
 * on RxBus under the "scan_truck_pot" tag and the activity closes. The subtitle depends on the
 * stored task status. The shipment model comes from the "ufn" intent extra. Pending requests are
 * kept in subs and disposed when the activity is destroyed.
 */
package com.lanleza.android.modules.scanTruck

import android.content.Intent
import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.CallTransportActivity
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.BaseScanActivity
import com.lanleza.android.utils.Const
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

class ScanTruckActivity : BaseScanActivity(), LoadToTruck {
    private val subs: CompositeDisposable = CompositeDisposable()
    companion object {
        val TAG: String = ScanTruckActivity::class.java.simpleName
    }

    /**
     * Every assignment, including the one from the intent in onCreateActivity, fires attachData.
     * The initial value has empty strings and an empty list, so it holds no shipment until the
     * intent supplies one.
     */
    private var ufnData: ShipmentTransportModel by Delegates.observable(
        ShipmentTransportModel("", "", "", "", "", "", "", "", "", "", emptyList())
    ){
        property, oldValue, newValue -> attachData()
    }

    override fun titleScreen(): String {
        return stringGet(R.string.str_scan_truck)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        super.onCreateActivity(savedInstanceState)
        Sout.thisContext(javaClass)
        // Only a status equal to Const.POP_TASK_CODE shows the load-to-truck subtitle. Any other
        // value shows the unloading subtitle.
        subtitleText = (
            stringGet(
                if (PrefHelper.pop_pod_task_status == Const.POP_TASK_CODE) {
                    R.string.str_load_to_truck
                } else {
                    R.string.str_unloading
                }
            )
        )

        // This runs only when the intent has extras, and the "ufn" key must match the key the
        // launching screen used.
        this.intent?.extras?.let {
            this.ufnData = it.getParcelable<ShipmentTransportModel>("ufn")
        }
    }

    override fun scanResult(code: String) {
        super.scanResult(code)
        validateTruck(code)
    }

    override fun onDestroy() {
        super.onDestroy()
        subs.clear()
    }

    /**
     * The first callback is the error path: it hides progress and shows the popup. The second is
     * the success path: it hides progress and continues only when data is non-null, so a null
     * payload leaves the scanner open for another try.
     */
    private fun validateTruck(code: String) {
        this.showProgress()
        val result = LibraryApi.shared.scanTruckId(
            this,
            code,
            { this.hideProgress();this.showPopupMessage(it.title, it.message) },
            {
                this.hideProgress()
                it?.let {
                    backToPOT(it)
                }
            }
        )
        subs.add(result)
    }

    private fun backToPOT(scanTruckData: ScanTruckResponse.ScanTruckData){
        // Subscribers registered for the "scan_truck_pot" tag receive the truck data, then finish
        // returns the user to the previous screen.
        RxBus.get().post("scan_truck_pot", Events.ScanTruckBundle(scanTruckData))
        finish()
    }

    /**
     * The intent carries both the shipment model and the validated truck, and finish keeps back
     * navigation from returning to this scanner.
     */
    private fun gotoScanContainers(truckData: ScanTruckResponse.ScanTruckData) {
        startActivity(
            Intent(this, CallTransportActivity::class.java)
                .putExtra("ufn", this.ufnData)
                .putExtra("truck", truckData)
        )
        finish()
    }

    internal fun attachData() {
        Sout.log("attach data", ufnData)
    }
}
