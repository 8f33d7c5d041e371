/*
 * Holds a list of error strings, which may be null.
 */
package com.lanleza.android.model

data class DataCommonFailBody(
        val errors: List<String>?
)
