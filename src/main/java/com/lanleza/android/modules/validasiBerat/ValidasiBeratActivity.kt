/*
 * Hosts a shipment-detail flow in one activity that holds a container of fragment screens.
 * onCreate reads the shipment parcelable from the intent and closes the screen if it is missing.
 * Otherwise it places ShipmentDetailScreen as the first screen. Fragments move forward and back
 * through the NavigationProtocol methods, or by posting a BackActionEvent on RxBus. The activity
 * receives that event only between onStart and onStop. The first screen asks for confirmation
 * before the activity closes, and deeper screens just pop the back stack.
 */
package com.lanleza.android.modules.validasiBerat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanleza.android.R
import com.lanleza.android.blueprints.ReceivingProcess
import com.lanleza.android.cores.models.ScanShipmentVM
import com.lanleza.android.model.event.BackActionEvent
import com.lanleza.android.modules.receiving.presentation.page.ShipmentDetailScreen
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import org.jetbrains.anko.toast

class ValidasiBeratActivity: AppCompatActivity(), NavigationProtocol, ReceivingProcess {

    /**
     * Set only by initData. setupView unwraps it with !!, so it must be non-null by then.
     */
    var shipment: ScanShipmentVM.ScanShipment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validasi_berat_layout)

        initData()
        // initData may already have called finish() because the shipment was missing. Going on
        // would reach shipment!! with a null value.
        if (isFinishing) return
        setupView()
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only while the activity is started, so a BackActionEvent posted while
        // it is stopped is not handled here.
        RxBus.get().register(this)
    }

    override fun onStop() {
        super.onStop()
        RxBus.get().unregister(this)
    }

    override fun onBackPressed() {
        // Leaving the first screen asks for confirmation before closing the activity
        if (supportFragmentManager.backStackEntryCount == 0){
            showAlertActionMessage(this,
                    stringGet(this, R.string.message_rescan_shipment),
                    stringGet(this, R.string.str_warning),
                    stringGet(this, R.string.str_continue),
                    stringGet(this, R.string.str_cancel),
                    { super.onBackPressed() },
                    {} )
        } else supportFragmentManager.popBackStack()
    }

    private fun setupView(){

        // After recreation the fragment manager restores the first screen itself. The tag lookup
        // stops a second copy from being stacked on top of it.
        if (supportFragmentManager.findFragmentByTag(ShipmentDetailScreen.TAG) == null){
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_layout, ShipmentDetailScreen.newInstance(shipment!!), ShipmentDetailScreen.TAG)
                    .commit()
        }

    }

    private fun initData(){
        intent.run {
            extras?.run {
                // The caller must put the parcelable under the key "shipment", the property name;
                // without extras or without that entry the screen closes before setupView.
                shipment = this.getParcelable(ValidasiBeratActivity::shipment.name)
                shipment
            } ?: run {
                toast(stringGet(this@ValidasiBeratActivity, R.string.invalid_response))
                finish()
            }
        }
    }

    override fun gotoNextFragment(fragment: Fragment, tag: String) {
        // The four animations are enter, exit, pop-enter and pop-exit. Adding to the back stack is
        // what makes onBackPressed pop this screen instead of asking for confirmation.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                )
                .addToBackStack(tag)
                .replace(R.id.content_layout, fragment, tag)
                .commit()
    }

    override fun gotoPreviousFragment() {
        supportFragmentManager.popBackStack()
    }

    @Subscribe
    fun listenBackActionFromFragment(action: BackActionEvent){
        onBackPressed()
    }

}
