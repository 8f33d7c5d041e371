// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (not served here): a dialog with a spinner and a label.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context)
    private val label = TextView(context)

    init {
        val density = context.resources.displayMetrics.density
        val pad = (20 * density).toInt()
        label.setTextColor(Color.WHITE)
        label.gravity = Gravity.CENTER
        label.visibility = View.GONE
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#B0000000"))
                cornerRadius = 10 * density
            }
            addView(ProgressBar(context).apply { isIndeterminate = true })
            addView(label)
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(box)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** The only style callers use is the indeterminate spinner, which is what this HUD shows. */
    fun setStyle(style: Style): KProgressHUD = this

    /** The platform spinner turns at a fixed speed, so the speed is not applied. */
    fun setAnimationSpeed(scale: Int): KProgressHUD = this

    fun setCancellable(isCancellable: Boolean): KProgressHUD {
        dialog.setCancelable(isCancellable)
        return this
    }

    /** An empty or null label hides the text under the spinner. */
    fun setLabel(text: String?): KProgressHUD {
        label.text = text
        label.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun show(): KProgressHUD {
        if (!dialog.isShowing) dialog.show()
        return this
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context?): KProgressHUD = KProgressHUD(context!!)
    }
}
