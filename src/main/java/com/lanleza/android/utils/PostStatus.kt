/*
 * Lists post states, each paired with a lowercase string value.
 */
package com.lanleza.android.utils

enum class PostStatus (val value:String) {
    SENT("sent"),
    PENDING("pending"),
    SENDING("sending"),
    NEW("new")
}
