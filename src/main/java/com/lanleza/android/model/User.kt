/*
 * User record in which every field is nullable, so readers must handle missing values.
 */
package com.lanleza.android.model

data class User(
    val currentDevice: CurrentDevice?,
    val hub: Hub?,
    val profile: Profile?,
    val status: String?,
    val timezone: String?,
    val username: String?
)
