/*
 * Mutable per-package record holding a pallet id, dimensions, weight and note, all as strings.
 */
package com.lanleza.android.modules.receiving.domain.usecases

data class JsonItemPackage(
        var palletId: String,
        var height: String,
        var weight: String,
        var length: String,
        var width: String,
        var note: String
)
