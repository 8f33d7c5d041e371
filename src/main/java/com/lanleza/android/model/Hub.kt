/*
 * Hub record whose key, code, name and city id may each be null.
 */
package com.lanleza.android.model

data class Hub(
    val _key: String?,
    val code: String?,
    val name: String?,
    val cityId: String?
)
