/*
 * Inflates a pot menu row into the container and fills its title and value text from a
 * RowItemMenuPot. generateView hides the icon and badge, applies the model and forwards taps on
 * the row with its index to an optional callback. The badge count and its visibility are set
 * separately through updateCounter and showBadge.
 */
package com.lanleza.android.modules.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.visible

class RowItemMenuPotView(private val activity: Activity,
                         private val container: ViewGroup,
                         private val model: RowItemMenuPot) {

    private val menuView = inflateView(activity, R.layout.row_item_menu_pot, container)

    /**
     * These casts run at construction, so a missing id or a wrong view type throws immediately.
     */
    val mainRow = menuView.findViewById(R.id.main_row) as RelativeLayout
    val txTitle = menuView.findViewById(R.id.txTitle) as AppCompatTextView
    val txValue = menuView.findViewById(R.id.txValue) as AppCompatTextView
    val txBadgeCounter = menuView.findViewById(R.id.tx_badge_counter) as AppCompatTextView
    val iconMenu = menuView.findViewById(R.id.icon_menu) as AppCompatImageView

    fun generateView(index: Int,
                     onTap: ((index: Int) -> Unit)? = null): View {

        // reset flags
        gone(iconMenu)
        // The badge is hidden on every generateView call, so showBadge(true) must come after it.
        gone(txBadgeCounter)
        // End of resetting.

        // configure the view
        // add on click
        updateModel(model)
        click(menuView) {
            onTap?.invoke(index)
        }

        return menuView
    }

    /**
     * The stored model is not replaced, so a later generateView restores the constructor model's
     * text.
     */
    fun updateModel(model: RowItemMenuPot) {
        txTitle.text = model.title
        txValue.text = model.value
    }

    fun showBadge(state: Boolean) {
        gone(txBadgeCounter)
        if (state) visible(txBadgeCounter)
    }

    /**
     * This sets the text only, and visibility stays with showBadge.
     */
    fun updateCounter(count: Int) {
        txBadgeCounter.text = count.toString()
    }
}
