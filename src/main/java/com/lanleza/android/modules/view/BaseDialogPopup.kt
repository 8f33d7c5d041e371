/*
 * Base dialog fragment with no close button. It inflates a shared layout, binds its main_container
 * to mainContainer and then lets the subclass fill it in baseOnViewCreated. In onStart it sizes
 * the window from the subclass hooks. A size of 0 falls back to the display size minus 16dp on
 * each side. It also sets a shared background.
 */
package com.lanleza.android.modules.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.lanleza.android.R
import com.lanleza.android.utils.extension.dpToPxBasedOnDensity
import com.lanleza.android.utils.extension.drawableGet
import com.lanleza.android.utils.extension.getDisplayDimension

abstract class BaseDialogPopup : DialogFragment() {

    lateinit var mainContainer: LinearLayout
    val wrapContentValue: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * settingUpDialog runs right after the framework sets up the dialog, before this fragment's
     * views exist.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        settingUpDialog()
    }

    abstract fun setupDialogWidth(): Int
    abstract fun setupDialogHeight(): Int
    abstract fun settingUpDialog()

    override fun onStart() {
        super.onStart()
        activity?.let { activity ->
            val leftMargin = activity.dpToPxBasedOnDensity(16)
            val rightMargin = activity.dpToPxBasedOnDensity(16)
            val topMargin = activity.dpToPxBasedOnDensity(16)
            val bottomMargin = activity.dpToPxBasedOnDensity(16)
            val size = getDisplayDimension()
            // These are locals, so the computed size is not kept after onStart.
            var width = setupDialogWidth()
            var height = setupDialogHeight()
            // A size of 0 means: fill the display minus the margins
            if (width == 0) width = size.x - leftMargin - rightMargin
            if (height == 0) height = size.y - topMargin - bottomMargin
            dialog?.window?.setLayout(width, height)
            dialog?.window?.setBackgroundDrawable(activity.drawableGet(R.drawable.bg_dialog))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound before baseOnViewCreated so subclasses can add their views to it there.
        // mainContainer is lateinit, so reading it before this line throws.
        mainContainer = view.findViewById(R.id.main_container)
        baseOnViewCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        baseOnDestroyView()
    }

    abstract fun baseOnViewCreated()
    abstract fun baseOnDestroyView()
}
