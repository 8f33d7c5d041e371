package com.lanleza.android.modules.LoadingContainerToTruck

/**
 * Marker interface with no members, implemented by the screens of the truck-loading flow.
 */
interface LoadToTruck
