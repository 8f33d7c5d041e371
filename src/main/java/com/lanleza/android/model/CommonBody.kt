/*
 * Common response body with name, message, numeric code, status and type.
 */
package com.lanleza.android.model

data class CommonBody (
    var name: String?,
    var message: String?,
    var code: Int = 0,
    var status: Int = 0,
    var type: String?
)
