/*
 * Declares a callback for receiving a scanned code as a string.
 */
package com.lanleza.android.modules.UnloadingContainer

interface ScanningProtocol{
    fun didScanCode( code:String)
}
