/*
 * Stateless helpers for location permission checks and location settings checks, used by
 * LocationHandler.
 */
package com.lanleza.android.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task
import java.util.concurrent.TimeUnit

object LocationHelper {
    /**
     * Either of the first two entries of PERMISSIONS_LOCATION being granted is enough, so the
     * array needs at least two entries.
     */
    fun checkLocationPermission(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(context, Const.PERMISSIONS_LOCATION[0]) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Const.PERMISSIONS_LOCATION[1]) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests a fix every five minutes, accepts one as often as every five seconds, and asks for
     * high accuracy.
     */
    fun setupLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            interval = TimeUnit.MINUTES.toMillis(5) // five minute
            fastestInterval = TimeUnit.SECONDS.toMillis(5) // five second
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Returns the pending settings check with only this request in it. Callers attach their own
     * success and failure listeners.
     */
    fun setupLocationTask(context: Context, locationRequest: LocationRequest): Task<LocationSettingsResponse> {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(context)
        return client.checkLocationSettings(builder.build())
    }
}
