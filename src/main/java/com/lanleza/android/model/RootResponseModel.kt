/*
 * Generic response envelope that carries a single payload of type T alongside requestTime, code,
 * name, message and status.
 */
package com.lanleza.android.model

data class RootResponseModel<T> (
    var requestTime: String,
    var code: Int = 0,
    var name: String,
    var message: String,
    var status: Int = 0,
    var data: T
)
