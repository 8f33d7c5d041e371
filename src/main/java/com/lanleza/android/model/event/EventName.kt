/*
 * Holds string constants, grouped into nested objects by topic. Code that compares them matches on
 * the string values, not on the constant names. Nothing here checks that values are unique across
 * groups.
 */
package com.lanleza.android.model.event

object EventName {
    const val CONTAINERS_POT_TRANSPORT = "containers_loading"
    const val UFN_SELECTED = "ufn_selected"

    object ItemTap {
        const val schedule = "scheduleTapEvent"
        const val containerUfn = "containerUfnTapEvent"
        const val selectSchedule = "scheduleSelect"
    }

    object PopPot {
        const val potInput = "potInput"
        const val popInput = "popInput"
    }

    object ScanTruck {
        const val POT = "scan_truck_pot"
    }

    object ItemEditing{
        const val packageShipment = "packageShipment"
        /**
         * This differs from packageShipment only in letter case and its leading word, so the two
         * stay separate keys.
         */
        const val EditPackageShipment = "EditPackageShipment"
    }

    object InputNote{
        const val NOTE_SUBMITTED = "TAG_NOTE_SUBMITTED"
    }
}
