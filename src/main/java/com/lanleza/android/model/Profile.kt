/*
 * Holds a profile's name, picture value and phone, any of which may be null.
 */
package com.lanleza.android.model

data class Profile(
    val name: String?,
    val profilePicture: String?,
    val phone: String?
)
