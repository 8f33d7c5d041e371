/*
 * Wraps an Activity so receiving screens can open the package edit page for a chosen package,
 * using the intent from PackageEditPageActivity.get.
 */
package com.lanleza.android.modules.receiving.presentation.navigation

import android.app.Activity
import com.lanleza.android.model.PackageVM
import com.lanleza.android.modules.receiving.presentation.page.PackageEditPageActivity

class ReceivingProcessNavigation(private val activity: Activity) {

    fun showEditPackagePage(paket: PackageVM.PackageShipment) {
        val intent = PackageEditPageActivity.get(activity, paket)
        activity.startActivity(intent)
    }

}
