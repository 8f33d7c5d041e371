/*
 * Records device and app details once, at construction: the Android ID, model, OS release, default
 * timezone id and app version name. IMEI is instead read from the TelephonyManager each time it is
 * accessed.
 */
package com.lanleza.android.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import java.util.TimeZone

class DeviceIdentity(val context: Context) {
    var tm: TelephonyManager

    val deviceId: String?
    val imei: String
        get() = tm.deviceId ?: ""
    val deviceModel: String?
    val installedOSVersion: String?
    val deviceTimezone: String?
    val appVersionName: String?

    init {
        tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        deviceId = Settings.Secure.getString(this.context.contentResolver, Settings.Secure.ANDROID_ID)
        deviceModel = Build.MODEL
        installedOSVersion = Build.VERSION.RELEASE
        deviceTimezone = TimeZone.getDefault().id
        appVersionName = try {
            // The context must be an Activity. Any other context throws ClassCastException, which
            // this catch does not handle.
            val pm = (this.context as Activity).packageManager
            val pInfo = pm.getPackageInfo(this.context.packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Sout.trace(e)
            ""
        }

    }


}
