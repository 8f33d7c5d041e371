/*
 * Wraps the fused location client for one Activity. checkingLocationPermission chooses between a
 * permission dialog, a GPS dialog or createLocationRequest, which builds the request and asks the
 * system to fix location settings when needed. Both initLocationCallback and createLocationRequest
 * must run before startLocationUpdates, and initLocationCallback before stopLocationUpdates. Both
 * fields are lateinit and would otherwise throw UninitializedPropertyAccessException. Answers from
 * the dialogs arrive in the Activity's result callbacks under the Const request codes.
 */
package com.lanleza.android.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.lanleza.android.R
import com.lanleza.android.utils.extension.showAlertSingleActionMessage
import com.lanleza.android.utils.extension.stringGet

/**
 * Both times are in milliseconds and are copied into the request that createLocationRequest
 * builds.
 */
class LocationHandler(
    val context: Context,
    private val intervalUpdateTime: Long = 1500,
    private val fastestIntervalTime: Long = 10000
) {
    val REQUESTING_LOCATION_UPDATES_KEY = "requestingLocationUpdate"

    /**
     * The context must be an Activity. Anything else throws ClassCastException during
     * construction.
     */
    var activity: Activity = context as Activity
    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)
    private var requestingLocationUpdate: Boolean = LocationHelper.checkLocationPermission(activity)
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationManager: LocationManager

    /**
     * Each location in a batch overwrites the stored latitude and longitude, so the last one wins.
     * A null result is ignored.
     */
    var defaultLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.let {
                for (location in it.locations) {
                    Sout.log(
                        "Last Known Location",
                        "lat -> ${location.latitude}, lng -> ${location.longitude}"
                    )
                    PrefHelper.latitude = location.latitude
                    PrefHelper.longitude = location.longitude
                }
            }
        }
    }

    init {
        val systemService = activity.getSystemService(Context.LOCATION_SERVICE)
        locationManager = systemService as LocationManager
    }

    /**
     * Only the GPS provider counts, so a device with network location alone is treated as off.
     */
    fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    fun initLocationCallback(callback: LocationCallback = defaultLocationCallback) {
        locationCallback = callback
    }

    fun checkLocationPermission(): Boolean {
        return LocationHelper.checkLocationPermission(activity)
    }

    /**
     * Does nothing without permission or GPS. A null Looper makes the client deliver callbacks on
     * the calling thread's looper.
     */
    fun startLocationUpdates() {
        if (LocationHelper.checkLocationPermission(activity) && isGpsEnabled()) {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null /* Looper */
            )
        }
    }

    /**
     * Removes the callback even when permission or GPS went away after updates started.
     */
    fun stopLocationUpdates() {
        // Throws if initLocationCallback was never called, since the callback field is lateinit.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    fun checkingLocationPermission() {
        if (checkLocationPermission()) {
            if (!isGpsEnabled()) {
                showGPSDialog()
            } else {
                createLocationRequest()
            }
        } else {
            showLocationPermissionDialog()
        }
    }

    /**
     * The lint check is suppressed because the lastLocation call below is guarded by the
     * permission check.
     */
    @SuppressLint("MissingPermission")
    fun createLocationRequest() {
        val activity = this.activity
        // Returning here leaves locationRequest unassigned if it was never set, so a later
        // startLocationUpdates with GPS on would throw until this method runs with GPS on.
        if (!isGpsEnabled()) {
            showGPSDialog()
            return
        }

        if (LocationHelper.checkLocationPermission(activity)) {
            // The last known location is only logged, with 0.0 when it is null. It is not stored.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                Sout.log(
                    "Last Known Location",
                    "lat -> ${location?.latitude ?: 0.0}, lng -> ${location?.longitude ?: 0.0}"
                )
            }
        }

        // Rebuilt on each call, and it replaces the request used by later startLocationUpdates
        // calls.
        locationRequest = LocationRequest().apply {
            interval = intervalUpdateTime
            fastestInterval = fastestIntervalTime
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        LocationHelper.setupLocationTask(activity, locationRequest).apply {
            addOnSuccessListener {
                Sout.log("locationSettingsResponse", "onSuccess")
            }

            // A resolvable failure opens the system dialog, whose answer returns to the Activity
            // under REQUEST_CHECK_SETTINGS. Other failures are not handled here.
            addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    try {
                        exception.startResolutionForResult(
                            activity,
                            Const.REQUEST_CHECK_SETTINGS
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        Sout.trace(sendEx)
                    }
                }
            }
        }
    }

    private fun showGPSDialog() {
        showAlertSingleActionMessage(activity,
            stringGet(activity, R.string.message_gps_activation),
            null,
            { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The settings screen's result returns to the Activity under LOCATION_REQ_CODE.
                activity.startActivityForResult(intent, Const.LOCATION_REQ_CODE)
            },
            stringGet(activity, R.string.str_activate))
    }

    private fun showLocationPermissionDialog() {
        val activity = this.activity
        showAlertSingleActionMessage(activity,
            stringGet(activity, R.string.permission_location_prompt),
            null,
            { dialog, _ ->
                dialog.dismiss()
                // The user's answer arrives in the Activity's permission result callback under
                // LOCATION_PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(
                    activity,
                    Const.PERMISSIONS_LOCATION,
                    Const.LOCATION_PERMISSION_REQUEST_CODE
                )
            },
            stringGet(activity, R.string.str_allow))
    }
}
