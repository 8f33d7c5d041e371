/*
 * Mutable holders for a toast text and a titled task message.
 */
package com.lanleza.android.cores.models

class Messages {
    data class Toast(var message: String = "")
    data class Task(var title: String = "", var message: String = "")
}
