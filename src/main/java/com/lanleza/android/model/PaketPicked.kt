/*
 * Pairs a Paket with warning state; isSelected has no default, so every caller must pass it.
 */
package com.lanleza.android.model

data class PaketPicked(
    var metadata: Paket = Paket(),
    var hasWarning: Boolean = false,
    var warningMessage: String = "",
    var isSelected: Boolean)
