// Stand-in for com.hannesdorfmann.mosby3.mvp.MvpView (mosby3 is built on the support library, not AndroidX).
package com.hannesdorfmann.mosby3.mvp

/** Marker for views a presenter is attached to. */
interface MvpView
