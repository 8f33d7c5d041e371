/*
 * Forwards a PackageVM.PackageDataModel unchanged to the completion it was built with, and ignores
 * the completion's result.
 */
package com.lanleza.android.utils

import com.lanleza.android.model.PackageVM

class AddNewPackageCallback(private val completion: (PackageVM.PackageDataModel) -> Unit?) : (PackageVM.PackageDataModel) -> Unit? {
    override fun invoke(packageData: PackageVM.PackageDataModel) {
        completion(packageData)
    }
}
