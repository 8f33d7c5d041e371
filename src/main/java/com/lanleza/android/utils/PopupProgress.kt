/*
 * Wraps a spinner HUD that users cannot cancel. showProgress dismisses any current HUD first, then
 * applies the optional label and shows it.
 */
package com.lanleza.android.utils

import android.content.Context

import com.kaopiz.kprogresshud.KProgressHUD

class PopupProgress(private val context: Context) {
    private var hud: KProgressHUD? = KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setAnimationSpeed(1)
        .setCancellable(false)

    fun showProgress(label: String? = null) {
        hideProgress()

        if (label != null) {
            hud?.setLabel(label)
        }

        hud?.show()
    }
    fun hideProgress() {
        // Clearing the label stops a later unlabeled show from reusing old text.
        hud?.setLabel("")
        hud?.dismiss()
    }
}
