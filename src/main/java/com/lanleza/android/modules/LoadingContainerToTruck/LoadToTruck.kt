package com.lanleza.android.modules.LoadingContainerToTruck

/**
 * Marker interface with no members, implemented by LoadingToTruckActivity.
 */
interface LoadToTruck
