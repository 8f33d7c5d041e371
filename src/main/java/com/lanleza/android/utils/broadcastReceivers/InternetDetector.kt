package com.lanleza.android.utils.broadcastReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.hwangjr.rxbus.RxBus

/**
 * Posted untagged on RxBus at every connectivity change.
 */
class InternetEvent(val isConnected: Boolean)

/**
 * Tells subscribers whether the device is online each time the connectivity changes; registering
 * it also delivers the current state once.
 */
class InternetDetector : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val activeNetwork = cm.activeNetworkInfo
        @Suppress("DEPRECATION")
        RxBus.get().post(InternetEvent(activeNetwork != null && activeNetwork.isConnected))
    }
}

fun registerInternetReceiver(context: Context, receiver: InternetDetector) {
    @Suppress("DEPRECATION")
    context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
}

fun removeInternetReceiver(context: Context, receiver: InternetDetector) {
    context.unregisterReceiver(receiver)
}
