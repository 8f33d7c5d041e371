/*
 * Holds one package record as strings; every field defaults to an empty string, so Paket() needs
 * no arguments.
 */
package com.lanleza.android.model

data class Paket(
        var id: String = "",
        var code: String = "",
        var createdAt: String = "",
        var note: String = "",
        var status: String = "",
        var width: String = "",
        var height: String = "",
        var length: String = "",
        var weight: String = "")
