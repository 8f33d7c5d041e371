/*
 * Holds one package's id, code, recorded weight and customer-declared weight, all as text.
 */
package com.lanleza.android.modules.receiving.data.models

data class PackageShipment (


    var id: String,
    var code: String,
    var weight: String,
    var customerWeight: String

)
