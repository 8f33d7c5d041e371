package com.lanleza.android.utils

/**
 * Top-level, so any code can read it without an instance.
 */
val failedTitle = "Failed"
