/*
 * Contract for views that display a message with an optional title.
 */
package com.lanleza.android.modules.view

interface ShowMessageView {
    fun showMessage(message: String, title: String? = "Failed")
}
