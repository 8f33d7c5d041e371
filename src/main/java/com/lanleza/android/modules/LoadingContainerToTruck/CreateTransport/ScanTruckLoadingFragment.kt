/*
 * Handles a scanned truck code in the load-to-truck flow. The code goes to the server through
 * scanTruckId, and a truck with exactly one driver leads on to the container-scanning screen. The
 * shipment passed to setupUfn must be set before a scan succeeds, because its id, code and
 * containers are copied into the next screen's display model. The pending request is kept in subs
 * and cleared when the view is destroyed.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.modules.LoadingContainerToTruck.LoadToTruck
import com.lanleza.android.modules.LoadingContainerToTruck.LoadingToTruckActivity
import com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck.ScanContainerCallTransportScreen
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.BaseScanFragment
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.traceThisContext

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.toast

class ScanTruckLoadingFragment : BaseScanFragment(),
    LoadToTruck {

    /**
     * Set only through setupUfn. It stays null until then, and gotoScanContainers stops with a
     * toast while it is null.
     */
    private var ufnData: ShipmentTransportModel?= null
    /**
     * Holds the scanTruckId disposables so that clear() in onDestroyView disposes any request
     * still in flight once the view is gone.
     */
    private val subs = CompositeDisposable ()

    companion object {
        val TAG: String = ScanTruckLoadingFragment::class.java.simpleName
        fun newInstance() : Fragment {
            return ScanTruckLoadingFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is LoadingToTruckActivity) {
            LoadingToTruckActivity.traceContext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let{   }
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subs.clear()
    }

    override fun titleScreen(): String {
        // Updating the subtitle is a side effect of asking for the title. Without an activity, the
        // subtitle becomes empty and the title falls back to "-".
        val subtitle= activity?.let { stringGet(it, R.string.str_load_to_truck) } ?: kotlin.run { "" }
        updateSubtitle(subtitle)
        return activity?.let { stringGet(it, R.string.str_scan_truck) } ?: kotlin.run { "-" }
    }
    fun setupUfn(data: ShipmentTransportModel){
        this.ufnData= data
    }
    /**
     * The base class sees the code first. Validation only starts inside the isOnline block, and
     * only while the fragment has an activity.
     */
    override fun scanResult(code: String){
        super.scanResult(code)
        activity?.let  { act ->
            act.isOnline {
                validateTruck(code)
            }
        }
    }

    private fun validateTruck(code: String){
        val act= activity?: return
        showProgress()
        // Progress is hidden in both callbacks. A null payload in the second callback leaves the
        // screen without any message. The disposable is kept in subs, cleared with the view.
        val request= LibraryApi.shared.scanTruckId(act, code, { response ->
            hideProgress()
            act.showPopupMessage(response.title, response.message)

        }, { payload ->
            hideProgress()
            payload?.let {
                handleScanTruckResponse(it) }
        })
        this.subs.add(request)
    }
    /**
     * Chooses by driver count. A null or empty list shows the empty-driver message, two or more
     * show the overload message, and exactly one opens the container scan. For example, a Drivers
     * list of size 2 shows the overload message.
     */
    private fun handleScanTruckResponse(truck: ScanTruckResponse.ScanTruckData){
        activity?.let  { act ->
            truck.let {response->
                val drivers = response.Drivers
                if(drivers.isNullOrEmpty()) {
                    act.showPopupMessage(message = stringGet(act, R.string.message_driver_truck_empty))
                }else if (drivers.size> 1){
                    act.showPopupMessage(message = stringGet(act, R.string.message_driver_truck_overload))
                }else {
                    gotoScanContainers(truck)
                }
            }
        }
    }
    /**
     * Both checks must run before the display model is built, since it dereferences ufnData and
     * the mapped container list with !!.
     */
    private fun gotoScanContainers(truck: ScanTruckResponse.ScanTruckData){
        activity?.let { act ->
            if(!validateUfnData()){
                act.toast("UFN Data is null")
                return
            }
            if(!validateContainers()){
                act.toast("UFN Container Data is null")
                return
            }
            ScanContainerCallTransportScreen().let { frag ->
                // set up truck data
                frag.truckData = truck


                // set up ufn
                frag.ufn = ufnData
                // setupContainerData runs a second time here and builds a fresh mapped list rather
                // than reusing the one made during validateContainers.
                val displayUfn= Ufn.UfnDisplay(ufnData!!.id!!, ufnData!!.code!!, setupContainerData()!!)
                frag.ufnDisplay = displayUfn

                gotoNextFragmentWithStacking(this, frag, ScanContainerCallTransportScreen.TAG, TAG, R.id.fragment_container_layout)
            }
        }
    }

    private fun validateContainers(): Boolean{
        return setupContainerData()!= null
    }

    private fun validateUfnData(): Boolean{
        return ufnData != null
    }

    /**
     * Maps each shipment container to a display entry carrying only id and code. It returns null
     * when there is no shipment or its containers are null. An empty containers list gives an
     * empty list, which still passes validateContainers.
     */
    private fun setupContainerData(): List<Ufn.ContainerDisplay>? {
        return if(ufnData?.containers != null) {
            ufnData?.containers?.map {
                Ufn.ContainerDisplay(
                    id = it.id, code = it.code
                )
            }
        }else{
            null
        }

    }
}
