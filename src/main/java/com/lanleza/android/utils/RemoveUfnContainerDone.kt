package com.lanleza.android.utils

/**
 * No-op completion used when removal needs no follow-up.
 */
object RemoveUfnContainerDone: () -> Unit {
    override fun invoke() {
        // Nothing to do once the container has been removed
    }
}
