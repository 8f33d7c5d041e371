/*
 * Menu entry that carries only a title string, empty by default.
 */
package com.lanleza.android.model

class HomeMenu {
    var title: String = ""
}
