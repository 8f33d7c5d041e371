/*
 * Answers whether at least one container has been scanned on the screen.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.scanContainerToTruck

interface ScanContainerCallTransportScreenProtocol {
    fun isAnyContainerScanned () : Boolean
}
