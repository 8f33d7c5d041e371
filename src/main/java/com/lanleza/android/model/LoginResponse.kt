/*
 * Wraps the login reply; user stays null when none is returned.
 */
package com.lanleza.android.model

data class LoginResponse(
    val user: User?
)
