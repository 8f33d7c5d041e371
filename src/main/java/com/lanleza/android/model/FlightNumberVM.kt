/*
 * Models flight-number route data (routes, schedules, containers, packages) and makes every node
 * Parcelable by writing its fields in a fixed order, with each list's size written before its
 * elements so the reading constructor can rebuild it. The outer class's methods turn user filter
 * input into request bodies, turn a route response into a parallel tree of selection objects with
 * every container unselected, and store lists as Gson JSON in PrefHelper fields. The two
 * dictionary save methods both write PrefHelper.dictionaryContainer, so whichever runs last
 * decides what either load sees. initScanningProgressCallTransportData copies that same slot into
 * the scan-progress slot, so it reflects whichever dictionary was saved before it ran.
 */
package com.lanleza.android.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.lanleza.android.cores.models.Tracking
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.createRequestBody

import okhttp3.RequestBody

/**
 * Holds no fields of its own; all persisted state lives in PrefHelper, so any instance behaves the
 * same as the shared one.
 */
class FlightNumberVM {

    companion object {
        /**
         * Shared instance for callers; the constructor is still public, so other instances can
         * also be created.
         */
        val instance: FlightNumberVM = FlightNumberVM()
    }

    /**
     * Top-level response wrapper whose data list holds the routes that mapFlightNumberData
     * converts into selection trees.
     */
    data class FlightNumberResponse(
        var code: Int,
        var data: List<FlightNumberVM.Data>,
        var message: String,
        var name: String,
        var requestTime: String,
        var status: Int
    ) : Parcelable {
        /**
         * Reads values in exactly the order writeToParcel writes them: code, data count, that many
         * Data entries, then the three strings and status. Any change to one side must be mirrored
         * in the other, or later fields will be read from the wrong offsets. Each readString()!!
         * throws if the parcel holds a null string at that position.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt().let { size ->
                ArrayList<FlightNumberVM.Data>(size).apply {
                    // A count of 0 yields an empty list, while a negative count from a malformed
                    // parcel makes the ArrayList constructor throw.
                    repeat(size) { add(FlightNumberVM.Data.CREATOR.createFromParcel(source)) }
                }
            },
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(code)
            writeInt(data.size)
            // Nested Data objects are written inline with no type marker, so the reader must
            // decode them with Data.CREATOR in the same position.
            data.forEach { it.writeToParcel(this, 0) }
            writeString(message)
            writeString(name)
            writeString(requestTime)
            writeInt(status)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FlightNumberVM.FlightNumberResponse> =
                object : Parcelable.Creator<FlightNumberVM.FlightNumberResponse> {
                    override fun createFromParcel(source: Parcel): FlightNumberVM.FlightNumberResponse =
                        FlightNumberVM.FlightNumberResponse(source)

                    override fun newArray(size: Int): Array<FlightNumberVM.FlightNumberResponse?> =
                        arrayOfNulls(size)
                }
        }
    }

    /**
     * One package inside a container; the dimensions and weight are kept as text exactly as
     * received, not as numbers.
     */
    data class PackageItem(
        var id: String,
        var code: String,
        var note: String,
        var status: String,
        var height: String,
        var length: String,
        var weight: String,
        var width: String,
        var tracking : List<Tracking>
    ) : Parcelable {
        /**
         * Eight strings are read in the same order writeToParcel writes them, then the tracking
         * count and entries, which are delegated to Tracking's own creator.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt().let { size ->
                ArrayList<Tracking>(size).apply {
                    repeat(size) { add(Tracking.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(code)
            writeString(note)
            writeString(status)
            writeString(height)
            writeString(length)
            writeString(weight)
            writeString(width)
            writeInt(tracking.size)
            // Tracking's writeToParcel and Tracking.CREATOR must stay symmetric, or every field
            // after this list is read from the wrong offset.
            tracking.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PackageItem> = object : Parcelable.Creator<PackageItem> {
                override fun createFromParcel(source: Parcel): PackageItem = PackageItem(source)
                override fun newArray(size: Int): Array<PackageItem?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Wrapper that gives a bare container list a named JSON key, containers, when it is stored
     * through Gson by saveDictionaryContainersData.
     */
    data class ContainersFlightNumberData(
        var containers : List<ContainerItem>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readInt().let { size ->
                ArrayList<ContainerItem>(size).apply {
                    repeat(size) { add(ContainerItem.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(containers.size)
            containers.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ContainersFlightNumberData> = object : Parcelable.Creator<ContainersFlightNumberData> {
                override fun createFromParcel(source: Parcel): ContainersFlightNumberData = ContainersFlightNumberData(source)
                override fun newArray(size: Int): Array<ContainersFlightNumberData?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Wrapper stored as JSON under the key flightNumbers by saveDictionaryFlightNumberData and
     * read back by loadDictionaryFlightNumberData.
     */
    data class DictionaryFlightNumberData(
        var flightNumbers : List<RouteItemCheck>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readInt().let { size ->
                ArrayList<RouteItemCheck>(size).apply {
                    repeat(size) { add(RouteItemCheck.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(flightNumbers.size)
            flightNumbers.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DictionaryFlightNumberData> = object : Parcelable.Creator<DictionaryFlightNumberData> {
                override fun createFromParcel(source: Parcel): DictionaryFlightNumberData = DictionaryFlightNumberData(source)
                override fun newArray(size: Int): Array<DictionaryFlightNumberData?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * One route as it arrives in the response; route_schedule is the field name used both in the
     * data class and in Gson's JSON.
     */
    data class Data(
        var code: String,
        var id: String,
        var name: String,
        var route_schedule: List<RouteSchedule>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt().let { size ->
                ArrayList<RouteSchedule>(size).apply {
                    repeat(size) { add(RouteSchedule.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(code)
            writeString(id)
            writeString(name)
            writeInt(route_schedule.size)
            route_schedule.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel): Data = Data(source)
                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike the other node types, this one writes its container list before its strings, and the
     * constructor below reads in that same order.
     */
    data class RouteSchedule(
        var containers: List<ContainerItem>,
        var date: String,
        var id: String,
        var schedule: String
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readInt().let { size ->
                ArrayList<ContainerItem>(size).apply {
                    repeat(size) { add(ContainerItem.CREATOR.createFromParcel(source)) }
                }
            },
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(containers.size)
            containers.forEach { it.writeToParcel(this, 0) }
            writeString(date)
            writeString(id)
            writeString(schedule)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RouteSchedule> = object : Parcelable.Creator<RouteSchedule> {
                override fun createFromParcel(source: Parcel): RouteSchedule = RouteSchedule(source)
                override fun newArray(size: Int): Array<RouteSchedule?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * One container within a schedule, carrying its packages; mapFlightNumberData keeps only id
     * and code when it builds a ContainerCheck.
     */
    data class ContainerItem(
        var id: String,
        var code: String,
        var status: String,
        var flag: String,
        var packages : List<PackageItem>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt().let { size ->
                ArrayList<PackageItem>(size).apply {
                    repeat(size) { add(PackageItem.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(code)
            writeString(status)
            writeString(flag)
            writeInt(packages.size)
            packages.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ContainerItem> = object : Parcelable.Creator<ContainerItem> {
                override fun createFromParcel(source: Parcel): ContainerItem = ContainerItem(source)
                override fun newArray(size: Int): Array<ContainerItem?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Request parts built by generateFlightNumberParam, one per filter value.
     */
    data class FlightNumberParam(
        var departureDate: RequestBody,
        var cityOrigin: RequestBody,
        var destinationCity: RequestBody
    )

    /**
     * Same three fields as FilterInputEvent; generateFlightNumberParam takes this type, while
     * initInputFilter returns the other, so callers copy values between them.
     */
    data class FilterInputData(
        var date: String,
        var origin: String,
        var destination: String
    )

    data class FilterInputEvent(
        var date: String,
        var origin: String,
        var destination: String
    )

    /**
     * Route node of the selection tree built by mapFlightNumberData and persisted by
     * saveDictionaryFlightNumberData.
     */
    data class RouteItemCheck(
        var id: String,
        var code: String,
        var name: String,
        var route_schedule: List<ScheduleCheck>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt().let { size ->
                ArrayList<ScheduleCheck>(size).apply {
                    repeat(size) { add(ScheduleCheck.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(code)
            writeString(name)
            writeInt(route_schedule.size)
            route_schedule.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RouteItemCheck> =
                object : Parcelable.Creator<RouteItemCheck> {
                    override fun createFromParcel(source: Parcel): RouteItemCheck =
                        RouteItemCheck(source)

                    override fun newArray(size: Int): Array<RouteItemCheck?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Schedule node of the selection tree; it writes strings first and the container list last, in
     * the reverse order from RouteSchedule.
     */
    data class ScheduleCheck(
        var id: String,
        var date: String,
        var schedule: String,
        var containers: List<ContainerCheck>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt().let { size ->
                ArrayList<ContainerCheck>(size).apply {
                    repeat(size) { add(ContainerCheck.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(date)
            writeString(schedule)
            writeInt(containers.size)
            containers.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ScheduleCheck> =
                object : Parcelable.Creator<ScheduleCheck> {
                    override fun createFromParcel(source: Parcel): ScheduleCheck =
                        ScheduleCheck(source)

                    override fun newArray(size: Int): Array<ScheduleCheck?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Leaf of the selection tree; isSelected is the only mutable state the selection screens need
     * per container.
     */
    data class ContainerCheck(
        var id: String,
        var code: String,
        var isSelected: Boolean
    ) : Parcelable {
        /**
         * The boolean is read back from an int, so any nonzero value counts as selected;
         * writeToParcel only ever writes 1 or 0.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readInt() != 0
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(code)
            writeInt((if (isSelected) 1 else 0))
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ContainerCheck> =
                object : Parcelable.Creator<ContainerCheck> {
                    override fun createFromParcel(source: Parcel): ContainerCheck =
                        ContainerCheck(source)

                    override fun newArray(size: Int): Array<ContainerCheck?> = arrayOfNulls(size)
                }
        }
    }


    /**
     * Returns an event only when all three values are non-empty, checked in the order date,
     * origin, destination. For example ("2019-3-6", "", "X") returns null at the origin check. A
     * value of only spaces is not empty and passes.
     */
    fun initInputFilter(
        date: String,
        origin: String,
        destination: String
    ): FilterInputEvent? {
        if (date.isEmpty()) return null
        if (origin.isEmpty()) return null
        if (destination.isEmpty()) return null
        return FilterInputEvent(date, origin, destination)
    }

    /**
     * Does no emptiness check of its own; each string is passed unchanged to the createRequestBody
     * extension.
     */
    fun generateFlightNumberParam(data: FilterInputData): FlightNumberParam {
        val date = data.date.createRequestBody()
        val origin = data.origin.createRequestBody()
        val destination = data.destination.createRequestBody()
        return FlightNumberParam(
            date,
            origin,
            destination
        )
    }

    /**
     * Builds a selection tree parallel to the response, keeping the input order at every level.
     * For example, one Data with two schedules holding 3 and 0 containers yields one
     * RouteItemCheck with two ScheduleChecks holding 3 and 0 ContainerChecks. Every ContainerCheck
     * starts with isSelected false, and package lists are dropped. An empty input list returns an
     * empty list.
     */
    fun mapFlightNumberData(list: List<Data>): ArrayList<RouteItemCheck> {
        val result = arrayListOf<RouteItemCheck>()
        for (i in list.indices) {
            val routeSchedule = list[i].route_schedule
            val scheduleCheck = arrayListOf<ScheduleCheck>()
            for (j in routeSchedule.indices) {
                val containers = routeSchedule[j].containers
                val containerCheck = arrayListOf<ContainerCheck>()
                containers.forEach {
                    containerCheck.add(ContainerCheck(it.id, it.code, false))
                }
                scheduleCheck.add(ScheduleCheck(routeSchedule[j].id, routeSchedule[j].date, routeSchedule[j].schedule, containerCheck))
            }
            result.add(RouteItemCheck(list[i].id, list[i].code, list[i].name, scheduleCheck))
        }
        return result
    }

    /**
     * Wraps the list so the stored JSON has the form {"flightNumbers":[...]}; this overwrites
     * whatever was in dictionaryContainer, including a saved container list.
     */
    fun saveDictionaryFlightNumberData(datas: List<RouteItemCheck>) {
        val dictionaryData = DictionaryFlightNumberData(datas)
        PrefHelper.dictionaryContainer = Gson().toJson(dictionaryData)
        Sout.log("Dictionary FlightNumber Container saved", PrefHelper.dictionaryContainer)
    }

    /**
     * Logs the raw JSON and then parses it; malformed JSON makes Gson throw JsonSyntaxException.
     * The ?. returns null when Gson yields null instead of an object.
     */
    fun loadDictionaryFlightNumberData(): List<RouteItemCheck>? {
        Sout.log("Dictionary FlightNumber Container loaded", PrefHelper.dictionaryContainer)
        val data = Gson().fromJson(PrefHelper.dictionaryContainer, DictionaryFlightNumberData::class.java)
        return data?.flightNumbers
    }

    /**
     * Writes the same preference slot as saveDictionaryFlightNumberData, under the key containers,
     * replacing any saved flight-number dictionary.
     */
    fun saveDictionaryContainersData(datas: List<ContainerItem>) {
        val dictionaryData = ContainersFlightNumberData(datas)
        PrefHelper.dictionaryContainer = Gson().toJson(dictionaryData)
        Sout.log("Dictionary Containers saved", PrefHelper.dictionaryContainer)
    }

    /**
     * Reads the shared slot as a container wrapper; it is meant to follow
     * saveDictionaryContainersData, since the other save writes a different JSON shape.
     */
    fun loadDictionaryContainersData(): List<ContainerItem>? {
        Sout.log("Dictionary Containers", PrefHelper.dictionaryContainer)
        val data = Gson().fromJson(PrefHelper.dictionaryContainer, ContainersFlightNumberData::class.java)
        return data?.containers
    }

    /**
     * Clears the slot shared by both dictionary saves, so it empties whichever of the two was
     * stored.
     */
    fun resetDictionaryFlightNumberData() {
        PrefHelper.dictionaryContainer = ""
    }

    /**
     * Builds a fixed sample: one route with three schedules of three containers each, nine
     * containers in all, every one unselected.
     */
    fun generateDummyData(): ArrayList<RouteItemCheck> {
        val result = arrayListOf<RouteItemCheck>()

        val containerCheckGeneral = arrayListOf<ContainerCheck>()
        containerCheckGeneral.add(ContainerCheck("1", "c981", false))
        containerCheckGeneral.add(ContainerCheck("2", "c982", false))
        containerCheckGeneral.add(ContainerCheck("3", "c983", false))

        val containerCheck1 = arrayListOf<ContainerCheck>()
        containerCheck1.add(ContainerCheck("4", "c984", false))
        containerCheck1.add(ContainerCheck("5", "c985", false))
        containerCheck1.add(ContainerCheck("6", "c986", false))

        val containerCheck2 = arrayListOf<ContainerCheck>()
        containerCheck2.add(ContainerCheck("7", "c987", false))
        containerCheck2.add(ContainerCheck("8", "c988", false))
        containerCheck2.add(ContainerCheck("9", "c989", false))

        val scheduleCheck = arrayListOf<ScheduleCheck>()
        scheduleCheck.add(ScheduleCheck("23", "2019-3-6", "07:00", containerCheckGeneral))
        scheduleCheck.add(ScheduleCheck("24", "2019-3-6", "08:00", containerCheck1))
        scheduleCheck.add(ScheduleCheck("25", "2019-3-6", "09:00", containerCheck2))

        result.add(RouteItemCheck("92", "KD009", "Rute Satu", scheduleCheck))
        return result
    }

    /**
     * Copies the raw dictionary JSON into the scan slot; it must run after a dictionary save for
     * that copy to contain anything. The scan wrapper's key is containers, so only JSON written by
     * saveDictionaryContainersData matches it by name when loaded.
     */
    fun initScanningProgressCallTransportData() {
        PrefHelper.containerSelectedByScanCallTransport = PrefHelper.dictionaryContainer
    }

    /**
     * Replaces the whole scan slot with the given list, including each container's isSelected
     * state; nothing is merged with the earlier contents.
     */
    fun saveScanningProgressCallTransportData(dataSource: List<ContainerCheck>) {
        val dictionaryData = ContainerScannedData(dataSource)
        PrefHelper.containerSelectedByScanCallTransport = Gson().toJson(dictionaryData)
        Sout.log("Container scanned Call Transport saved", PrefHelper.containerSelectedByScanCallTransport)
    }

    fun loadScanningProgressCallTransportData(): List<ContainerCheck>? {
        // Gson matches JSON fields to ContainerCheck by name, so entries copied from
        // container-dictionary JSON supply id and code.
        return Gson().fromJson(PrefHelper.containerSelectedByScanCallTransport, ContainerScannedData::class.java)?.containers
    }

    /**
     * Clears only the scan slot; the dictionary slot it was copied from keeps its value.
     */
    fun resetScanningProgressCallTransportData() {
        PrefHelper.containerSelectedByScanCallTransport = ""
    }

    /**
     * Wrapper that gives the scanned list the JSON key containers when stored by
     * saveScanningProgressCallTransportData.
     */
    data class ContainerScannedData(
        var containers : List<ContainerCheck>
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readInt().let { size ->
                ArrayList<ContainerCheck>(size).apply {
                    repeat(size) { add(ContainerCheck.CREATOR.createFromParcel(source)) }
                }
            }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(containers.size)
            containers.forEach { it.writeToParcel(this, 0) }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ContainerScannedData> = object : Parcelable.Creator<ContainerScannedData> {
                override fun createFromParcel(source: Parcel): ContainerScannedData = ContainerScannedData(source)
                override fun newArray(size: Int): Array<ContainerScannedData?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Request parts for the call-transport request: a JSON array of container ids and the ufn
     * text.
     */
    data class CallTransportParam(
        var containers: RequestBody,
        var ufn: RequestBody
    )

    /**
     * Returns null if the list is empty or ufn is empty, checked in that order. Otherwise every
     * given container is included whatever its isSelected value, so callers must pass only the
     * containers they mean to send.
     */
    fun setupCallTransportParam(
        containers: List<ContainerCheck>,
        ufn: String
    ): CallTransportParam? {
        if (containers.isEmpty()) return null
        if (ufn.isEmpty()) return null

        // container ids are sent as a JSON array
        val items = mutableListOf<String>()
        containers.forEach {
            items.add(it.id)
        }
        /**
         * For containers with ids "4" and "5", this produces the text ["4","5"], in the same order
         * as the input list.
         */
        val containerIdsJson = Gson().toJson(items)

        return CallTransportParam(
            containerIdsJson.createRequestBody(),
            ufn.createRequestBody()
        )
    }

}
