/*
 * Request values for one POT submission, with the packages passed as a JSON string.
 */
package com.lanleza.android.modules.receiving.domain.usecases

data class PotCustomerParam(
        var auth: String,
        var identifier: String,
        var name: String,
        var signingPathValue: String,
        var packages: String
)
