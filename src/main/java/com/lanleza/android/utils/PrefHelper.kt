/*
 * Wraps the EasyPrefs Prefs store in named properties and load/save functions, so the app can read
 * and write the server URL, device and player ids, the last location, debug and development modes,
 * and shipment scanning state by key. Every getter reads the store on each access and passes a
 * default for a missing key. Every setter writes straight back, so this object caches nothing.
 * Sout reads debugMode through isDebugActivated, so the logging done by the URL and app-name
 * setters only prints once debug mode is on.
 */
package com.lanleza.android.utils

import com.pixplicity.easyprefs.library.Prefs

object PrefHelper {

    /**
     * Each property reads and writes only through its own key string, so changing one of these
     * strings leaves values already saved under the old key unreachable.
     */
    private const val tag_deviceId = "deviceId"
    private const val tag_playerId = "playerId"
    private const val tag_lat = "latitude"
    private const val tag_lng = "longitude"
    private const val tag_dictionaryContainer = "tag_dictionaryContainer"
    private const val tag_containerScanned = "tag_containerScanned"
    private const val tag_containerSelected = "tag_containerSelected"
    private const val tag_containerSelectedByTap = "tag_containerSelectedByTap"
    private const val tag_paket = "paket"
    private const val tag_paketScanned = "paket_scanned"

    // Call Transport Pop Pod variables
    private const val tag_pod_dictionary = "tag_pod_dictionary"
    private const val tag_pod_progress = "tag_pod_progress"
    private const val tag_call_transport = "tag_call_transport"
    private const val tag_pop_pod = "tag_pop_pod"
    private const val tag_paket_scan_pod = "tag_paket_scan_pod"
    private const val tag_paket_scan = "tag_paket_scan"
    private const val tag_container_scan = "tag_container_scan "

    /** Base URL Server */
    var baseURL: String
        get() {
            // A stored empty string and a missing key both give "", and both fall back to the
            // built-in address, so this getter never returns an empty string.
            var url = Prefs.getString("base_url", "")
            if (url.isEmpty()) url = "https://api.shipping-app.example/v1/"
            return url
        }
        set(url) {
            Prefs.putString("base_url", url)
            // Logs by reading baseURL back, so the logged value is what the getter now returns;
            // after saving an empty string that is the built-in address.
            Sout.log("saved new URL", baseURL)
        }

    /**
     * Load server base URL
     * @return Url of server base
     * */

    fun loadBaseURL(): String {
        var url = Prefs.getString("base_url", "")
        // Uses the same "base_url" key and built-in address as baseURL, so both read the same URL.
        if (url.isEmpty()) url = "https://api.shipping-app.example/v1/"
        return url
    }

    /**
     * Save server base URL
     * @param url of server base
     * */

    fun saveBaseURL(url: String) {
        // Writes the same key as the baseURL setter and logs the same read-back value, so both
        // ways of saving give the same result.
        Prefs.putString("base_url", url)
        Sout.log("saved new URL", baseURL)
    }

    /** Device id */
    var deviceId: String
        get() = Prefs.getString(tag_deviceId, "")
        set(deviceId) = Prefs.putString(tag_deviceId, deviceId)

    /**
     * Unlike the other string settings, a missing player id reads as the literal text "null"
     * rather than an empty string, so a check for absence must compare against that text.
     */
    var playerId: String
        get() = Prefs.getString(tag_playerId, "null")
        set(playerId) = Prefs.putString(tag_playerId, playerId)

    var userdata: String
        get() = Prefs.getString("userdata", "")
        set(userdata) = Prefs.putString("userdata", userdata)

    /** Location */
    var latitude: Double
        get() = Prefs.getDouble(tag_lat, 0.0)
        set(latitude) = Prefs.putDouble(tag_lat, latitude)

    /**
     * Both coordinates default to 0.0, so a location that was never saved reads as 0.0, 0.0 and
     * cannot be told apart from a real point at those coordinates.
     */
    var longitude: Double
        get() = Prefs.getDouble(tag_lng, 0.0)
        set(longitude) = Prefs.putDouble(tag_lng, longitude)

    /**
     * Development Mode of the server base URL
     * @param mode dev == 1
     */
    val isDevelopment: Boolean get() = developmentMode == Const.DevMode.ENABLE
    /**
     * A missing "mode" key reads as Const.DevMode.DISABLE, so isDevelopment is false until ENABLE
     * is stored; any other stored integer also makes it false.
     */
    var developmentMode: Int
        get() = Prefs.getInt("mode", Const.DevMode.DISABLE)
        set(mode) = Prefs.putInt("mode", mode)

    /**
     * Debugging Mode
     * @param debugMode on == 2 and off == 1
     * */
    val isDebugActivated: Boolean get() = debugMode == Const.DebugMode.ENABLE
    /**
     * Sout reads this on every call, so changing it switches logging on or off at once; an unset
     * key reads as Const.DebugMode.DISABLE.
     */
    var debugMode: Int
        get() = Prefs.getInt("debugMode", Const.DebugMode.DISABLE)
        set(mode) = Prefs.putInt("debugMode", mode)

    /**
     * Load Application name
     * @return Name of the application
     */

    fun loadAppName(): String {
        return Prefs.getString("appname", "")
    }

    /**
     * Save Application name
     * @param name Name of the application
     * */

    fun saveAppName(name: String) {
        Prefs.putString("appname", name)
        // Logs the name as read back from the store, and only when debug mode is on.
        Sout.log("App Name", loadAppName())
    }

    /**
     * Paket Shipment Number
     * @param paket Shipment Number
     * */
    var paket: String
        get() {
            return Prefs.getString(tag_paket, "")
        }
        set(paket) {
            Prefs.putString(tag_paket, paket)
        }
    /**
     * Kept under a key separate from paket, so the scanned shipment number and the current one can
     * hold different values.
     */
    var paketScanned: String
        get() {
            return Prefs.getString(tag_paketScanned, "")
        }
        set(paket) {
            Prefs.putString(tag_paketScanned, paket)
        }

    /**
     * Shipment Number Dictionary Model
     * */
    var dictionaryContainer: String
        get() = Prefs.getString(tag_dictionaryContainer, "")
        set(dictionary) = Prefs.putString(tag_dictionaryContainer, dictionary)

    /**
     * Success scanning shipment variable
     * */
    var containerScanned: String
        get() = Prefs.getString(tag_containerScanned, "")
        set(status) = Prefs.putString(tag_containerScanned, status)

    /** Call Transport variables */
    var containerSelectedByScanCallTransport: String
        get() = Prefs.getString(tag_containerSelected, "")
        set(status) = Prefs.putString(tag_containerSelected, status)

    /**
     * Containers selected by tap and by scan are kept under separate keys, so one selection path
     * never overwrites the other.
     */
    var containerSelectedByTapCallTransport: String
        get() = Prefs.getString(tag_containerSelectedByTap, "")
        set(status) = Prefs.putString(tag_containerSelectedByTap, status)

    /** Call Transport POP POD variables */
    var pod_dictionary: String
        get() = Prefs.getString(tag_pod_dictionary, "")
        set(pod_dictionary) = Prefs.putString(tag_pod_dictionary, pod_dictionary)

    var pod_progress: String
        get() = Prefs.getString(tag_pod_progress, "")
        set(pod_progress) = Prefs.putString(tag_pod_progress, pod_progress)

    var call_transport: String
        get() = Prefs.getString(tag_call_transport, "")
        set(call_transport) = Prefs.putString(tag_call_transport, call_transport)

    /**
     * With nothing stored this reads as Const.POP_TASK_CODE, so a fresh install starts in the POP
     * task state rather than at zero.
     */
    var pop_pod_task_status: Int
        get() = Prefs.getInt(tag_pop_pod, Const.POP_TASK_CODE)
        set(status) = Prefs.putInt(tag_pop_pod, status)

    var paket_scan_up_pod: String
        get() = Prefs.getString(tag_paket_scan_pod, "")
        set(paket_scan_up_pod) = Prefs.putString(tag_paket_scan_pod, paket_scan_up_pod )

    var paket_scan_up: String
        get() = Prefs.getString(tag_paket_scan, "")
        set(paket_scan_up) = Prefs.putString(tag_paket_scan, paket_scan_up )

    var container_scan: String
        get() = Prefs.getString(tag_container_scan, "")
        set(container_scan) = Prefs.putString(tag_container_scan, container_scan )

}
