/*
 * A Mosby MVP login view with message, progress, success and home navigation hooks.
 */
package com.lanleza.android.modules.view

import com.hannesdorfmann.mosby3.mvp.MvpView

interface LoginView : MvpView,
    ShowMessageView,
    ProgressView {

    fun successMessageText()
    fun gotoHome()
}
