package com.lanleza.android.utils

/**
 * Shared no-op completion for callers that need no follow-up after adding.
 */
object AddNewUfnDataDone : () -> Unit {
    override fun invoke() {
        // Nothing to do once the data has been added
    }
}
