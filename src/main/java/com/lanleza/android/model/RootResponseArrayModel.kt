/*
 * Generic response envelope whose data is a nullable list of T. Code and status default to 0.
 */
package com.lanleza.android.model

data class RootResponseArrayModel<T> (
    var requestTime: String,
    var code: Int = 0,
    var name: String,
    var message: String,
    var status: Int = 0,
    var data: List<T>?
)
