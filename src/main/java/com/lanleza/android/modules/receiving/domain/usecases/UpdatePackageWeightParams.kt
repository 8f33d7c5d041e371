/*
 * Request values for updating package weights, with the packages passed as a JSON string.
 */
package com.lanleza.android.modules.receiving.domain.usecases

data class UpdatePackageWeightParams(
        var auth: String,
        var identifier: String,
        var packages: String
)
