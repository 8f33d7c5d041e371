/*
 * Failure response body; its non-null fields default to zero or an empty string.
 */
package com.lanleza.android.model

data class CommonFailBody(
    val code: Int = 0,
    val data: DataCommonFailBody?,
    val name: String = "",
    val message: String = "",
    val type: String = "",
    val status: Int = 0
)
