package com.lanleza.android.modules.view

interface InputCodeProtocol {
    /**
     * InputCodeFragment always passes non-null text, which may be empty.
     */
    fun didTapScanButton(code: String)
}
