/*
 * A Mosby MVP view contract for showing and hiding a progress indicator.
 */
package com.lanleza.android.modules.view

import com.hannesdorfmann.mosby3.mvp.MvpView

interface ProgressView : MvpView {

    fun showProgress()
    fun hideProgress()
}
