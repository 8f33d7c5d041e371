/*
 * Passes the weight response's data list to a completion typed Any?, so callers must cast it. A
 * null list arrives as null.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.RootResponseArrayModel
import com.lanleza.android.modules.receiving.data.models.PackageShipment

internal class UpdateWeightCallback(val completion: (Any?) -> Unit) : Function1<RootResponseArrayModel<PackageShipment>, Unit> {
    override operator fun invoke(response: RootResponseArrayModel<PackageShipment>) {
        completion(response.data)
    }
}
