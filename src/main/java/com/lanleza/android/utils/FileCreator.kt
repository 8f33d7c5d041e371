package com.lanleza.android.utils

/**
 * The older name of FileHelper, still used by some callers.
 */
typealias FileCreator = FileHelper
