/*
 * Mutable title and message pair; equality compares both fields.
 */
package com.lanleza.android.utils

data class MessageInfo(var title: String, var message: String){

}
