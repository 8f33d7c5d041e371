/*
 * Holds an item validation reply as code and status strings.
 */
package com.lanleza.android.model

data class ItemValidationResponse(
    val code: String,
    val status: String
)
