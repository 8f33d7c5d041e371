/*
 * Holds the integer view-type codes that adapters use to choose a row layout, numbered 0 to 14
 * without repeats.
 */
package com.lanleza.android.modules.view.adapters

object RowType {
    val BLANK = 0
    /**
     * Any code can read these, but they can only be reassigned inside this object; BLANK is a val
     * and can't change.
     */
    var MANAGED_PAKET = 1
        private set
    var SCAN_LABEL = 2
        private set
    var CONTAINER_CODE_LABEL = 3
        private set
    var HUB_ITEM = 4
        private set
    var CONTAINER_ITEM_HUB = 5
        private set
    var CITY_ITEM = 6
        private set
    var FLIGHT_ITEM = 7
        private set
    var ROUTE_SCHEDULE = 8
        private set
    var CONTAINER_SELECT = 9
        private set
    var CONTAINER_SCAN = 10
        private set
    var PACKAGE_POD_SCAN = 11
        private set
    var CALL_TRANSPORT = 12
        private set
    var SHIP_TRANSPORT = 13
        private set
    var CONTAINER_UFN = 14
        private set
}
