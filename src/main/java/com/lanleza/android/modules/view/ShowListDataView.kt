/*
 * Mosby MVP view that a presenter fills with a list of untyped items.
 */
package com.lanleza.android.modules.view

import com.hannesdorfmann.mosby3.mvp.MvpView

interface ShowListDataView : MvpView {
    fun showList(list : List<Any>)
}
