/*
 * Callback through which ScanUFNFragment hands a scanned or typed UFN code to its caller.
 */
package com.lanleza.android.modules.LoadingContainerToTruck.CreateTransport

interface  ScanUFNProtocol {
    fun didFindUFNCode(code: String)
}
