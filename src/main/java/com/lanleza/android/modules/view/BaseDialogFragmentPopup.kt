/*
 * Base dialog fragment for popups with a close button. Subclasses supply the size and the content
 * through abstract hooks, and this class inflates a shared layout, sizes the window and wires up
 * dismissal. setupDialog hands off to settingUpDialog. onViewCreated wires the close button before
 * calling baseOnViewCreated. onStart then applies the size and the background. The width and
 * height fields keep the values applied last.
 */
package com.lanleza.android.modules.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import com.lanleza.android.R
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.dpToPxBasedOnDensity
import com.lanleza.android.utils.extension.drawableGet
import com.lanleza.android.utils.extension.getDisplayDimension
import android.app.Dialog

abstract class BaseDialogFragmentPopup : DialogFragment() {

    lateinit var mainContainer: LinearLayout
    val wrapContentValue: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Margin in dp used on every side when a dimension falls back to filling the display. onStart
     * converts it to pixels.
     */
    val margin: Int = 24
    /**
     * These hold the pixel size applied by the latest onStart and stay 0 until onStart runs.
     */
    var width = 0
    var height = 0

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        settingUpDialog()
    }

    abstract fun setupDialogWidth() : Int
    abstract fun setupDialogHeight() : Int
    abstract fun settingUpDialog()

    /**
     * Helper for subclasses, for example inside settingUpDialog. It removes the title bar and
     * stops outside touches from cancelling the dialog. Android needs the no-title feature
     * requested before content is added.
     */
    fun settingUpDialogWindow() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()
        activity?.let { activity ->
            val leftMargin = activity.dpToPxBasedOnDensity(margin)
            val rightMargin = activity.dpToPxBasedOnDensity(margin)
            val topMargin = activity.dpToPxBasedOnDensity(margin)
            val bottomMargin = activity.dpToPxBasedOnDensity(margin)
            // Example: on a 1080x1920 display with margins of 48px each, a width of 0 becomes
            // 1080-96=984 and a height of 0 becomes 1920-96=1824.
            val size = getDisplayDimension()
            width = setupDialogWidth()
            height = setupDialogHeight()
            Sout.log("Dimension", "X=${size.x}, Y=${size.y}")
            // A size of 0 means: fill the display minus the margins
            if (width == 0) width = size.x - leftMargin - rightMargin
            if (height == 0) height = size.y - topMargin - bottomMargin
            Sout.log("Popup", "width=$width, height=$height")
            // Any non-zero value from the hooks is used unchanged. A subclass can return
            // wrapContentValue or an exact pixel count.
            dialog?.window?.setLayout(width, height)
            dialog?.window?.setBackgroundDrawable(activity.drawableGet(R.drawable.bg_dialog))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_dialog_fragment_popup_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismiss runs before dismissActionListener, so the listener runs while the dialog is
        // already being dismissed.
        requireView().findViewById<AppCompatImageButton>(R.id.closeBtn).click {
            dismiss()
            dismissActionListener()
        }
        baseOnViewCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        baseOnDestroyView()
    }

    abstract fun baseOnViewCreated()
    abstract fun baseOnDestroyView()
    /**
     * Does nothing by default. In this class it is called only from the close button handler, not
     * on other dismissals.
     */
    open fun dismissActionListener() {}
}
