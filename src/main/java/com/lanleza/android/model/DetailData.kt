/*
 * Holds one label and value pair as mutable text fields.
 */
package com.lanleza.android.model

data class DetailData(
    var label: String,
    var value: String
)
