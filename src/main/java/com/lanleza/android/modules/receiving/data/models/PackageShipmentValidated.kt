/*
 * Pairs a pallet's id, code and weight with a flag for whether its weight validated.
 */
package com.lanleza.android.modules.receiving.data.models

data class PackageShipmentValidated (

    var palletId: String,
    var code: String,
    var weight: String,
    var validateWeight: Boolean

)
