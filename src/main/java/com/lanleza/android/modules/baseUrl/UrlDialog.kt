/*
 * Shows URLConfigFragment inside a popup dialog built on BaseDialogFragmentPopup. The base class
 * calls the overridden hooks for size, window setup and view creation. baseOnViewCreated sets the
 * title and adds the config fragment into layout_container.
 */
package com.lanleza.android.modules.baseUrl

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.modules.view.BaseDialogFragmentPopup
import com.lanleza.android.utils.extension.visible

class UrlDialog : BaseDialogFragmentPopup() {

    companion object {
        /**
         * Inside the companion, javaClass is the companion object's own class, so this yields
         * "Companion", not "UrlDialog".
         */
        private val TAG = javaClass.simpleName
        fun newInstance(): DialogFragment = UrlDialog()
        fun getTAG() = TAG
    }

    override fun setupDialogWidth(): Int {
        return 0
    }

    override fun setupDialogHeight(): Int {
        return wrapContentValue
    }

    override fun settingUpDialog() {
        settingUpDialogWindow()
    }

    override fun baseOnViewCreated() {
        requireView().findViewById<AppCompatTextView>(R.id.txPopupTitle).text = "URL Config"
        requireView().findViewById<AppCompatTextView>(R.id.txPopupTitle).visible()

        val fragment: Fragment = URLConfigFragment.newInstance()
        val tag = URLConfigFragment.TAG
        // Skipping the add when a fragment with this tag already exists keeps one restored after
        // recreation from being added a second time.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.layout_container, fragment, tag)
                .commit()
        }
    }

    override fun baseOnDestroyView() {
    }


}
