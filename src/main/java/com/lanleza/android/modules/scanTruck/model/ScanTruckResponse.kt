/*
 * Parcelable data classes for a scanned truck and its drivers, grouped inside an otherwise empty
 * class, so they can be put in a Bundle.
 */
package com.lanleza.android.modules.scanTruck.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class ScanTruckResponse {

	/**
	 * Every field has a default, so an instance can be built with no arguments; only name and
	 * Drivers may be null.
	 */
	@Parcelize
	data class ScanTruckData(
		var id: Int = 0,
		var code: String = "",
		var type: String = "",
		var name: String? = "",
		var containerCode: String = "",
		var shipmentsInTransit: Int = 0,
		var linked: Boolean = false,
		var Drivers: List<DriverTruck>? = null
	) : Parcelable

	@Parcelize
	data class DriverTruck(
		var fullname: String = "",
		var nickname: String = "",
		var phone: String = ""
	) : Parcelable

}
