/*
 * Marker interface with no members, implemented by the unloading activity and fragment.
 */
package com.lanleza.android.modules.UnloadingContainer

interface UnloadFromTruck
