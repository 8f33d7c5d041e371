/*
 * Data holder for one mutable toast message text, empty by default.
 */
package com.lanleza.android.viewModels

data class MessageToast(
    var message : String = ""
)
