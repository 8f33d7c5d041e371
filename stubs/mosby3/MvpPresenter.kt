// Stand-in for com.hannesdorfmann.mosby3.mvp.MvpPresenter (mosby3 is built on the support library, not AndroidX).
package com.hannesdorfmann.mosby3.mvp

interface MvpPresenter<V : MvpView> {
    fun attachView(view: V)
    fun detachView()
}
