/*
 * Inflates one home menu row from a layout into the given container and shows one of three
 * alternative sub-rows, filled from the HomeItemMenu's title and drawable. generateView picks the
 * sub-row from the index, hides the other two and wires a tap on the whole row to an optional
 * callback. The child views are looked up once at construction, so every call works on the same
 * inflated view. The badge is hidden on each generateView call and is controlled only through
 * showBadge and updateCounter.
 */
package com.lanleza.android.modules.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.HomeItemMenu
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.visible

class RowHomeMenuView(private val activity: Activity,
                      private val container: ViewGroup,
                      private val homeItemMenu: HomeItemMenu) {

    /**
     * The findViewById casts below run at construction, so a missing id or a view of another type
     * throws here rather than later.
     */
    private val menuView = inflateView(activity, R.layout.home_item_menu_layout, container)

    val mainRow = menuView.findViewById(R.id.main_row) as RelativeLayout
    val txTitle = menuView.findViewById(R.id.txTitle) as AppCompatTextView
    val txBadgeCounter = menuView.findViewById(R.id.tx_badge_counter) as AppCompatTextView
    val iconMenu = menuView.findViewById(R.id.icon_menu) as AppCompatImageView

    val secondRow = menuView.findViewById(R.id.second_row) as RelativeLayout
    val txTitleSpecial1 = menuView.findViewById(R.id.txTitleSpecial1) as AppCompatTextView
    val iconMenuSpecial1 = menuView.findViewById(R.id.icon_menu_special1) as AppCompatImageView

    val thirdRow = menuView.findViewById(R.id.third_row) as RelativeLayout
    val txTitleSpecial2 = menuView.findViewById(R.id.txTitleSpecial2) as AppCompatTextView
    val iconMenuSpecial2 = menuView.findViewById(R.id.icon_menu_special2) as AppCompatImageView

    fun generateView(index: Int,
                     onTap: ((index: Int) -> Unit)? = null): View {

        // reset flags
        showBadge(false)
        // End of resetting.

        if (index == 1) {
            // Index 1 shows only the third row, so for example generateView(1) fills
            // txTitleSpecial2 and iconMenuSpecial2.
            gone(mainRow)
            gone(secondRow)
            visible(thirdRow)

            txTitleSpecial2.text = homeItemMenu.title
            iconMenuSpecial2.setImageDrawable(homeItemMenu.drawable)
        } else if (index == 2) {
            // Index 2 shows only the second row and fills its special title and icon.
            gone(mainRow)
            visible(secondRow)
            gone(thirdRow)

            txTitleSpecial1.text = homeItemMenu.title
            iconMenuSpecial1.setImageDrawable(homeItemMenu.drawable)
        } else {
            // Any other index, including 0 or a negative one, uses the main row.
            visible(mainRow)
            gone(secondRow)
            gone(thirdRow)

            txTitle.text = homeItemMenu.title
            iconMenu.setImageDrawable(homeItemMenu.drawable)
        }

        // add on click
        click(menuView) {
            // The callback gets the same index passed to generateView, and a null callback makes
            // taps do nothing.
            onTap?.invoke(index)
        }

        return menuView
    }

    fun updateModel(model: HomeItemMenu) {
        // Only the main row's title changes, so a row built with index 1 or 2 keeps its old title.
        txTitle.text = model.title
    }

    fun showBadge(state: Boolean) {
        // The badge is hidden first, so false always leaves it hidden.
        gone(txBadgeCounter)
        if (state) visible(txBadgeCounter)
    }

    fun updateCounter(count: Int) {
        // This sets the text only, and the badge stays hidden until showBadge(true).
        txBadgeCounter.text = count.toString()
    }
}
