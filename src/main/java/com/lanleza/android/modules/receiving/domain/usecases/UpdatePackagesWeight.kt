/*
 * Use case that forwards a package weight update to ReceivingRepository.updatePackagesWeight. The
 * resulting list of PackageShipment, or a Failure, comes back through the optional completion
 * callback.
 */
package com.lanleza.android.modules.receiving.domain.usecases

import com.lanleza.android.cores.error.Failure
import com.lanleza.android.cores.usecases.TaskResult
import com.lanleza.android.cores.usecases.Usecase
import com.lanleza.android.modules.receiving.data.models.PackageShipment
import com.lanleza.android.modules.receiving.domain.repositories.ReceivingRepository

class UpdatePackagesWeight(
        private val repository: ReceivingRepository
) : Usecase<List<PackageShipment>, UpdatePackageWeightParams>() {

    /**
     * Returns Unit, so results arrive only through completion.
     */
    override fun call(params: UpdatePackageWeightParams, completion: ((TaskResult<List<PackageShipment>, Failure>) -> Unit)?) {
        return repository.updatePackagesWeight(params, completion)
    }
}
