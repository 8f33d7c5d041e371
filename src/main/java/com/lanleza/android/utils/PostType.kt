/*
 * Names the two post kinds, each with its lowercase string value.
 */
package com.lanleza.android.utils

enum class PostType (val value:String) {
    DELIVERY("delivery"),
    PICKUP("pickup")
}
