/*
 * Holds the app's shared constants: API hosts, endpoint paths and header names, build-variant and
 * mode flags, preference and intent-filter keys, directory names, and request codes. Everything
 * except PERMISSIONS_LOCATION is a compile-time constant.
 */
package com.lanleza.android.utils

object Const {
    //URL
    const val SCHEME = "http://"
    const val SCHEME_SECURE = "https://"
    const val endpoint = "api.freightapp.example"
    const val endpoint_test = "api.staging.freightapp.example"

    const val BASE_URL = "https://api.freightapp.example/v1/" //PRODUCTION

    /**
     * Joins to the http staging URL, since it uses SCHEME rather than SCHEME_SECURE as BASE_URL
     * does.
     */
    const val BASE_URL_TEST = SCHEME + endpoint_test + "/v1/" //TESTING

    /**
     * Relative paths with no leading slash, to be added after a base URL that ends in "/".
     */
    const val LOGIN = "user/login"
    const val LOGOUT = "user/logout"

    const val appKeyHeaderKey = "X-Parseltruk-App-Key"
    const val appKeyValue = "YOUR_APP_KEY"
    const val appSecretHeaderKey = "X-Parseltruk-App-Secret"
    const val appSecretValue = "YOUR_APP_SECRET"
    const val deviceIdentifierHeaderKey = "X-Parseltruk-Device-Identifier"
    const val deviceIdentifierValue = "perangkatku"

    const val multipartFormdata = "multipart/form-data"

    //BUILD VARIANT
    object BuildVariant {
        const val DEV = "development"
        const val STAGING = "staging"
        const val PRODUCTION = "production"
    }

    object DevMode {
        const val DISABLE = 0
        const val ENABLE = 1
    }

    /**
     * DebugMode counts from 1, so its values do not line up with DevMode's 0 and 1.
     */
    object DebugMode {
        const val DISABLE = 1
        const val ENABLE = 2
    }

    //KEY
    const val ROOT_URL = "base_url"

    const val CONTENT_LIMIT = 10


    //INTENT FILTER
    const val INTENT_FILTER_INTERNET_CONNECTION = "intent-filter-internet-connection"
    const val INTENT_FILTER_LOCATION = "intent-filter-detect-location"

    //SHARED PREFERENCE KEY
    const val IS_LOGIN = "islogin"
    const val CONTAINER_KEY = "container"
    const val CONTAINER_SCAN_UP_KEY = "container_scan_up"


    const val header_auth = "Authorization"
    const val bearerTokenHub = "bearerTokenHub"
    const val app_name = "APP_NAME"

    const val IMAGECACHE_DIRECTORY_NAME = "CACHE"
    const val IMAGE_DIRECTORY_NAME = "ParselTruk Picture"
    const val NO_MEDIA_FILENAME = ".nomedia"

    /**
     * Task codes 343 to 346 are consecutive and kept distinct so that each result can be told
     * apart.
     */
    const val POP_TASK_CODE = 343
    const val POD_TASK_CODE = 344
    const val SCAN_UP_TASK_CODE = 345
    const val CONTAINER_MANAGER_TASK_CODE = 346
    const val REQUEST_READ_PHONE_STATE = 9

    // Activity request code definition
    const val LOCATION_REQ_CODE = 17
    /**
     * Each request code needs to differ from the others handled by the same callback, or the
     * results would be routed to the wrong handler.
     */
    const val CAMERA_REQUEST_CODE = 10
    const val STORAGE_REQUEST_CODE = 11
    const val REQUEST_CHECK_SETTINGS = 77

    const val LOCATION_PERMISSION_REQUEST_CODE = 76
    /**
     * This is a val rather than a const because Kotlin cannot declare arrays as const.
     */
    val PERMISSIONS_LOCATION = arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * These match PackageManager.PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1), so they can be
     * compared with grant results.
     */
    const val granted = 0
    const val denied = -1
    const val cameraPermRequestCode = 199

}
