/*
 * Holds the current device's token, app version, identifiers and status, all nullable.
 */
package com.lanleza.android.model

data class CurrentDevice(
    val accessToken: String?,
    val appVersion: String?,
    val identifier: String?,
    val playerId: String?,
    val status: String?
)
