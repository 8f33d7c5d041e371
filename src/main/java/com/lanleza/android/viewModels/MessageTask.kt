/*
 * Title and message pair the view model posts; both default empty.
 */
package com.lanleza.android.viewModels

data class MessageTask(var title: String = "", var message: String = "")
