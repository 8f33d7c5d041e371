/*
 * Lets fragments ask their host activity to run the location permission check.
 */
package com.lanleza.android.modules.home

interface HomeFragmentDelegate {
    fun performLocationPermissionCheck()
}
