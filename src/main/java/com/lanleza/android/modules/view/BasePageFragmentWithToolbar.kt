/*
 * Base fragment that fills in a toolbar owned by the host activity once the fragment's view
 * exists. The title, the subtitle and the back action each come from their own abstract hook. The
 * toolbar views are looked up in the activity, so the host layout must contain txTitleName,
 * txSubtitleName and backBtn.
 */
package com.lanleza.android.modules.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.lanleza.android.R
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.visible

abstract class BasePageFragmentWithToolbar : Fragment() {
    abstract fun setToolbarTitle(): String
    abstract fun setToolbarSubtitle(): String
    abstract fun didTapToolbarBackButton()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            findViewById<AppCompatTextView>(R.id.txTitleName).text = setToolbarTitle()
            setToolbarSubtitle().let {
                // An empty subtitle hides the view with gone(), which frees its space. Otherwise
                // the text is set and the view is made visible, in case it was hidden earlier.
                if (it.isEmpty()) {
                    findViewById<AppCompatTextView>(R.id.txSubtitleName).gone()
                } else {
                    findViewById<AppCompatTextView>(R.id.txSubtitleName).setText(it)
                    findViewById<AppCompatTextView>(R.id.txSubtitleName).visible()
                }
            }
            // Each call replaces the back button's click handler, so the fragment whose view was
            // created last handles the tap.
            findViewById<AppCompatImageButton>(R.id.backBtn).click {
                didTapToolbarBackButton()
            }
        }
    }
}
