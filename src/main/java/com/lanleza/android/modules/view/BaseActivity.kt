/*
 * Base activity that fixes the order of lifecycle work. Each Android callback calls super first,
 * then does shared work, then calls an empty open hook that subclasses may override. It registers
 * with RxBus on create and unregisters on destroy. It registers the internet receiver on resume
 * and removes it on stop.
 */
package com.lanleza.android.modules.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.utils.broadcastReceivers.InternetDetector
import com.lanleza.android.utils.broadcastReceivers.registerInternetReceiver
import com.lanleza.android.utils.broadcastReceivers.removeInternetReceiver

abstract class BaseActivity : AppCompatActivity() {

    private val internetReceiver = InternetDetector()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        // The content view is set before onCreateActivity runs, so subclasses can look up their
        // views inside that hook.
        setContentView(contentViewLayout())
        onCreateActivity(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        onStartActivity()
    }

    override fun onResume() {
        super.onResume()
        registerInternetReceiver(this, internetReceiver)
        onResumeActivity()
    }

    override fun onPause() {
        super.onPause()
        onPauseActivity()
    }

    override fun onStop() {
        super.onStop()
        removeInternetReceiver(this, internetReceiver)
        onStopActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        onDestroyActivity()
    }

    /**
     * Layout resource id that onCreate inflates as the content view. It is the only hook a
     * subclass must implement.
     */
    abstract fun contentViewLayout(): Int
    open fun onCreateActivity(savedInstanceState: Bundle?) {}
    open fun onStartActivity() {}
    open fun onResumeActivity() {}
    open fun onPauseActivity() {}
    open fun onStopActivity() {}
    open fun onDestroyActivity() {}
}
