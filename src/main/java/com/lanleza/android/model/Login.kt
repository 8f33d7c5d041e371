/*
 * Carries the username and password sent for login.
 */
package com.lanleza.android.model

data class Login(
    var username: String,
    var password: String
)
