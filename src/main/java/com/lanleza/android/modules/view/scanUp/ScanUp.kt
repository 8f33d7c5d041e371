package com.lanleza.android.modules.view.scanUp

/**
 * Interface for Scan Up only
 */
interface ScanUp
