/*
 * Mutable menu entry holding a title, an optional icon drawable and a badge count.
 */
package com.lanleza.android.model

import android.graphics.drawable.Drawable

class HomeItemMenu {
    var title: String = ""
    var drawable: Drawable? = null
    var badgeCounter: Int = 0
}
