/*
 * Holds a weight-check response: an optional note and the pallets with their validation results.
 */
package com.lanleza.android.modules.receiving.data.models

object CheckWeight {


    data class Response(
        val note: String?,
        val pallets: List<PackageShipmentValidated>
    )

}
