package com.lanleza.android.modules.view

interface InputCodeProtocol {
    /**
     * code is nullable. InputCodeFragment always passes non-null text, which may be empty.
     */
    fun didTapScanButton(code: String?)
}
