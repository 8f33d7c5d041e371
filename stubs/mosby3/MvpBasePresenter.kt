// Stand-in for com.hannesdorfmann.mosby3.mvp.MvpBasePresenter (mosby3 is built on the support library, not AndroidX).
package com.hannesdorfmann.mosby3.mvp

/** Holds the attached view; view is null before attachView and after detachView. */
open class MvpBasePresenter<V : MvpView> : MvpPresenter<V> {
    var view: V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }
}
