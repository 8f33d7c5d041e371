/*
 * Response wrapper whose data payload is a nullable plain string. Code and status default to 0.
 */
package com.lanleza.android.model

data class ResponseStringData(
    var name: String?,
    var message: String?,
    var code: Int = 0,
    var status: Int = 0,
    var type: String?,
    var data: String?
)
