/*
 * Runs the truck-scanning step of unloading. Each scanned code is passed to LibraryApi.scanTruckId
 * inside the activity's isOnline block, with progress shown while the call runs. A failure shows a
 * popup with the returned title and message. A non-null truck result first checks that setupUfn
 * supplied a shipment with a containers list, then stacks ScanContainerUnloading carrying both on
 * top of this fragment's TAG. Pending calls are held in a CompositeDisposable that is cleared when
 * the view is destroyed.
 */
package com.lanleza.android.modules.UnloadingContainer

import android.content.Context

import androidx.fragment.app.Fragment

import com.lanleza.android.R
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.modules.scanTruck.model.ScanTruckResponse
import com.lanleza.android.modules.view.BaseScanFragment
import com.lanleza.android.utils.LibraryApi
import com.lanleza.android.utils.traceThisContext
import com.lanleza.android.utils.extension.gotoNextFragmentWithStacking
import com.lanleza.android.utils.extension.isOnline
import com.lanleza.android.utils.extension.showPopupMessage
import com.lanleza.android.utils.extension.stringGet

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.toast

class ScanTruckUnloadingFragment : BaseScanFragment(), UnloadFromTruck {
    override fun titleScreen(): String {
        // The subtitle is set as a side effect of building the title; it falls back to an empty
        // string when detached, while the title falls back to "-".
        var subtitle= activity?.stringGet(R.string.str_unloading) ?: ""
        updateSubtitle(subtitle)
        return activity?.stringGet(R.string.str_scan_truck) ?: "-"
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is UnloadingContainerActivity){
            UnloadingContainerActivity.traceContext()
        }
    }

    override fun onResume() {
        super.onResume()
        traceThisContext(javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the pending scanTruckId calls so their callbacks stop once the view is
        // gone, and the container stays usable if the view is recreated.
        subs.clear()
    }

    override fun scanResult(code:String){
        super.scanResult(code)
        this@ScanTruckUnloadingFragment.activity?.isOnline {
            validateTruck(code)
        }
    }

    private fun gotoScanContainers(truck: ScanTruckResponse.ScanTruckData){
        this@ScanTruckUnloadingFragment.activity?.also { ctx->
            if(!validateUfnData()){
                ctx.toast("UFN Data is null")
                // `also` is inline, so this return exits gotoScanContainers itself and no
                // navigation happens.
                return
            }

            if(!validateContainers()){
                ctx.toast("UFN Container Data is null")
                return
            }

            (ScanContainerUnloading.newInstance(ufnData!!.id!!) as ScanContainerUnloading).apply {
                this.truckData = truck
                this.ufn = ufnData
            }.run {
                this@ScanTruckUnloadingFragment.gotoNextFragmentWithStacking(this, ScanContainerUnloading.TAG, TAG, R.id.fragment_container_layout)
            }
        }
    }

    private fun validateContainers() : Boolean{
        // The mapped list is built only to test for null, so a null containers list fails this
        // check while an empty list passes.
        return (setupContainerData()!=null)
    }

    private fun validateUfnData() : Boolean{
        return (ufnData!=null)
    }

    private fun setupContainerData(): List<Ufn.ContainerDisplay>?{
        return ufnData?.containers?.map {
            Ufn.ContainerDisplay( it.id, it.code )
        }
    }

    /**
     * Stays null until a caller invokes setupUfn, and a successful scan before that stops with the
     * "UFN Data is null" toast.
     */
    private var ufnData: ShipmentTransportModel? = null
    fun setupUfn( data: ShipmentTransportModel){
        ufnData = data
    }


    private val subs = CompositeDisposable()
    private fun validateTruck(code:String){
        this@ScanTruckUnloadingFragment.activity?.also { ctx->
            this.showProgress()
            LibraryApi.shared.scanTruckId( ctx, code,
                {
                    this.hideProgress()
                    ctx.showPopupMessage(it.title, it.message)
                },
                {
                    this.hideProgress()
                    // A null success payload only hides the progress indicator and does not
                    // navigate.
                    it?.also {
                        this.gotoScanContainers(it)
                    }
                }
            ).also { subs.add(it) }
        }
    }

    companion object {

        fun newInstance() : Fragment{
            return ScanTruckUnloadingFragment()
        }

        val TAG = ScanTruckUnloadingFragment::class.java.simpleName
    }


}
