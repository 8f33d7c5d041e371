// Stand-in for com.hannesdorfmann.mosby3.mvp.MvpActivity (mosby3 is built on the support library, not AndroidX).
package com.hannesdorfmann.mosby3.mvp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Creates the presenter in onCreate, attaches this activity to it, and detaches it in onDestroy. */
abstract class MvpActivity<V : MvpView, P : MvpPresenter<V>> : AppCompatActivity() {
    protected lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
