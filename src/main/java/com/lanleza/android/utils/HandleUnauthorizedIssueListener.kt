/*
 * Handles a click on the unauthorized dialog by dismissing the dialog, clearing the stored
 * userdata and deviceId, and resetting the LibraryApi.
 */
package com.lanleza.android.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

import com.lanleza.android.modules.view.SplashActivity

class HandleUnauthorizedIssueListener(private val hostActivity: Activity, private val api:LibraryApi): (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        PrefHelper.userdata = ""
        PrefHelper.deviceId = ""

        api.reset()

        // NEW_TASK together with CLEAR_TASK removes the existing activity stack, so the splash
        // screen becomes the only task root.
        hostActivity.startActivity(SplashActivity.get(hostActivity).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }
}
