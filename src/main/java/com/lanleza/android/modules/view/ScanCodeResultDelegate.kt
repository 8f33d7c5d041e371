package com.lanleza.android.modules.view

/**
 * Receives the result of a code scan.
 */
interface ScanCodeResultDelegate {
    /**
     * Called with the scanned code.
     */
    fun scanResult(code: String)
}
