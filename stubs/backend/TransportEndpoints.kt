// Stand-in for the hub backend (the REST server behind ServiceApi), which cannot be had here.
// This file: containers, trucks, UFNs, flight schedules and transports (loading, unloading, calls).
package backend

import java.time.LocalDate

private fun Store.containerOr404(ref: String) = container(ref) ?: fail(404, "Kontainer $ref tidak ditemukan")
private fun Store.ufnOr404(ref: String) = ufn(ref) ?: fail(404, "UFN $ref tidak ditemukan")

/** "2024-6-9" and "2024-06-09" are the same day. */
private fun day(text: String): LocalDate? = text.trim().split("-").mapNotNull { it.toIntOrNull() }
    .takeIf { it.size == 3 }?.let { (y, m, d) -> runCatching { LocalDate.of(y, m, d) }.getOrNull() }

/** ScanUpShipmentResponseData.ScanUpData: the container, the hub it goes to, and its route. */
fun scanUpView(s: Store, ct: Container, alias: String?, here: Hub): Map<String, Any?> {
    val from = s.city(s.hubs.firstOrNull { it.id == ct.hubId }?.cityId ?: here.cityId)
    val to = s.city(ct.destinationCityId)
    return linkedMapOf("alias" to alias, "container" to mapOf("code" to ct.code, "flag" to ct.flag),
        "hub" to s.hubRef(s.hubInCity(ct.destinationCityId) ?: here),
        "route" to mapOf("code" to "${from?.code}-${to?.code}", "name" to "${from?.name} - ${to?.name}"))
}

fun transportRoutes(s: Store): List<Route> = listOf(

    Route("GET", "hub/container/scan-truck-id/{truckId}") { c ->
        val ref = c.path("truckId")
        val t = s.truck(ref) ?: fail(404, "Truk $ref tidak ditemukan")
        val cts = t.transportId?.let { s.transport(it) }?.containerIds?.mapNotNull { s.container(it) } ?: emptyList()
        val inTransit = cts.flatMap { s.packagesIn(it) }.map { s.shipmentOf(it) }.distinct().size
        val drivers = t.drivers.map { mapOf("fullname" to it.fullname, "nickname" to it.nickname, "phone" to it.phone) }
        envelope(linkedMapOf("id" to t.id, "code" to t.code, "type" to t.type, "name" to t.name,
            "containerCode" to cts.joinToString(",") { it.code }, "shipmentsInTransit" to inTransit,
            "linked" to (t.transportId != null), "Drivers" to drivers, "drivers" to drivers), "Truk ${t.code} ditemukan")
    },

    Route("GET", "hub/scan-container/{containerCode}") { c ->
        val ct = s.containerOr404(c.path("containerCode"))
        envelope(s.containerView(ct), "Kontainer ${ct.code} ditemukan")
    },

    Route("GET", "hub/container/close/{code}") { c ->
        val ct = s.containerOr404(c.path("code"))
        if (ct.flag == "close") fail(422, "Kontainer ${ct.code} sudah ditutup")
        ct.flag = "close"; ct.updateAt = now()
        envelope(linkedMapOf("code" to ct.code, "flag" to ct.flag, "updateAt" to ct.updateAt), "Kontainer ${ct.code} ditutup")
    },

    Route("GET", "hub/container/list-open") { _ ->
        val hubs = s.hubs.mapNotNull { h ->
            val open = s.containers.filter { it.hubId == h.id && it.flag == "open" }
            if (open.isEmpty()) null else linkedMapOf("id" to h.id, "code" to h.code, "name" to h.name,
                "containers" to open.map { linkedMapOf("code" to it.code, "flag" to it.flag, "updateAt" to it.updateAt) })
        }
        common("${hubs.size} hub punya kontainer terbuka", data = hubs)
    },

    // Scan up as container: the container is ready to leave this hub.
    Route("GET", "hub/shipment/scan-transport/{code}") { c ->
        val ct = s.containerOr404(c.path("code"))
        ct.status = "scanned_up"; ct.updateAt = now()
        envelope(scanUpView(s, ct, ct.code, c.hub), "Kontainer ${ct.code} siap diberangkatkan")
    },

    Route("GET", "hub/show-ufn/loading") { c ->
        val city = c.hub.cityId
        val list = s.ufns.filter { it.originCityId == city && (it.status == "booked" || it.status == "used") }
        envelope(list.map { s.ufnView(it) }, "${list.size} UFN muat")
    },

    Route("GET", "hub/show-ufn/unloading") { c ->
        val city = c.hub.cityId
        val list = s.ufns.filter { it.destinationCityId == city && (it.status == "used" || it.status == "finish") }
        envelope(list.map { s.ufnView(it) }, "${list.size} UFN bongkar")
    },

    Route("GET", "hub/pot/delete-ufn/{code}") { c ->
        val u = s.ufnOr404(c.path("code"))
        if (u.status != "booked") fail(422, "UFN ${u.code} sudah dipakai, tidak bisa dihapus")
        s.ufns.remove(u)
        envelope(linkedMapOf("code" to u.code, "updateAt" to now(), "status" to "deleted"), "UFN ${u.code} dihapus")
    },

    Route("GET", "hub/city-destination/{cityId}") { c ->
        val from = c.path("cityId").substringAfterLast("/")
        s.city(from) ?: fail(404, "Kota $from tidak ditemukan")
        val cities = s.flights.filter { it.originCityId == from }.map { it.destinationCityId }.distinct().mapNotNull { s.city(it) }
        envelope(cities.map { mapOf("id" to it.id, "name" to it.name) }, "${cities.size} kota tujuan")
    },

    // Flights between the two cities with their schedules on the departure day.
    Route("POST", "hub/flight-number") { c ->
        val date = c.text("booking[departure]").let { day(it) ?: fail(422, "Tanggal $it tidak valid") }
        val from = c.text("booking[originCity]"); val to = c.text("booking[destinationCity]")
        val data = s.flights.filter { it.originCityId == from && it.destinationCityId == to }.mapNotNull { f ->
            val schedules = f.schedules.filter { day(it.date) == date }
            if (schedules.isEmpty()) null else linkedMapOf("code" to f.code, "id" to f.id, "name" to f.name,
                "route_schedule" to schedules.map { sc -> linkedMapOf("containers" to sc.containerIds.mapNotNull { s.container(it) }.map { s.containerItemView(it) },
                    "date" to sc.date, "id" to sc.id, "schedule" to sc.schedule) })
        }
        envelope(data, if (data.isEmpty()) "Tidak ada jadwal penerbangan" else "${data.size} penerbangan")
    },

    // Books a UFN for a flight schedule (the booked one is reused); answers its code.
    Route("POST", "hub/container/get-transport") { c ->
        val ref = c.text("transport[flightNumber]")
        val f = s.flights.firstOrNull { fl -> fl.schedules.any { it.id == ref } } ?: fail(404, "Jadwal $ref tidak ditemukan")
        val sc = f.schedules.first { it.id == ref }
        c.opt("transport[cityOrigin]")?.takeIf { it.isNotBlank() && it != f.originCityId }?.let { fail(422, "Kota asal tidak sesuai jadwal") }
        c.opt("transport[cityDestination]")?.takeIf { it.isNotBlank() && it != f.destinationCityId }?.let { fail(422, "Kota tujuan tidak sesuai jadwal") }
        val existing = s.ufns.firstOrNull { it.scheduleId == sc.id && it.status == "booked" }
        val id = s.next()
        val u = existing ?: Ufn("u$id", "UFN-%04d".format(id), sc.date, sc.id, sc.schedule, f.originCityId,
            f.destinationCityId, "booked", sc.containerIds.toMutableList()).also { s.ufns.add(it) }
        common(if (existing != null) "UFN ${u.code} sudah ada untuk jadwal ini" else "UFN ${u.code} dibuat", data = u.code)
    },

    // Calls a transport for the UFN's containers.
    Route("POST", "hub/container/scan-transport") { c ->
        val cts = c.list("transport[containerIds]").map { s.containerOr404(it) }
        if (cts.isEmpty()) fail(422, "Belum ada kontainer")
        val u = s.ufnOr404(c.text("transport[ufnId]"))
        val id = s.next()
        val call = TransportCall(id, "CALL-%04d".format(id), u.id, cts.map { it.code }, "called", now(), c.officer.username)
        s.transportCalls.add(call)
        envelope(linkedMapOf("code" to call.code, "containers" to call.containers, "id" to call.id, "status" to call.status),
            "Transport dipanggil untuk ${cts.size} kontainer UFN ${u.code}")
    },

    // Loading (POP): code 177 while packages of the loaded shipments stay behind and checkPalletFirst is 1.
    Route("POST", "hub/container/to-transport") { c ->
        val ids = c.list("transport[containerIds]")
        if (ids.isEmpty()) fail(422, "Belum ada kontainer")
        val cts = ids.map { s.containerOr404(it) }
        val u = s.ufnOr404(c.text("transport[ufnId]"))
        if (u.status != "booked") fail(422, "UFN ${u.code} sudah dipakai")
        val truck = s.truck(c.text("transport[truckId]")) ?: fail(404, "Truk ${c.opt("transport[truckId]")} tidak ditemukan")
        truck.transportId?.let { fail(422, "Truk ${truck.code} sedang dipakai transport ${s.transport(it)?.code}") }
        val photos = listOf("transport[photo]", "transport[signature1]", "transport[signature2]").map { c.file(it).filename }
        val signees = listOf(1, 2).map { "${c.text("transport[signeeName$it]")} (${c.text("transport[signeePhone$it]")})" }
        val loaded = cts.map { it.id }.toSet()
        if ((c.opt("transport[checkPalletFirst]") ?: "1").trim() == "1") {
            val left = s.shipments.filter { sh -> sh.packages.any { it.containerId in loaded } }.mapNotNull { sh ->
                val n = sh.packages.count { it.containerId !in loaded && it.status != "delivered" }
                if (n > 0) mapOf("shipmentCode" to sh.code, "count" to n) else null
            }
            if (left.isNotEmpty()) return@Route envelope(left, "Masih ada paket yang tertinggal", code = 177, name = "Paket Tertinggal")
        }
        val hub = c.hub
        val id = s.next()
        val t = Transport(id.toString(), "TRP-%04d".format(id), "on_transport", u.id, truck.id,
            c.opt("transport[cityOrigin]")?.takeIf { it.isNotBlank() } ?: hub.cityId,
            c.opt("transport[cityDestination]")?.takeIf { it.isNotBlank() } ?: u.destinationCityId,
            cts.map { it.id }.toMutableList(), "TRK%06d".format(id), now(), signees.toMutableList(), photos.toMutableList())
        s.transports.add(t)
        truck.transportId = t.id
        u.status = "used"; u.shipmentTransport = t.code; u.shipmentTransportId = t.id; u.containerIds = t.containerIds.toMutableList()
        cts.forEach { ct ->
            ct.hubId = null; ct.flag = "close"; ct.status = "in_transit"; ct.departure = t.createdAt; ct.scheduleId = u.scheduleId
            ct.updateAt = t.createdAt; ct.note = null
            s.packagesIn(ct).forEach { s.track(it, "Berangkat dari ${hub.name} dengan ${truck.code} (${t.code})", "in_transit") }
        }
        cts.flatMap { s.packagesIn(it) }.map { s.shipmentOf(it) }.distinct().forEach { it.status = "in_transit" }
        s.transportView(t)
    },

    // Unloading: ids only = containers taken off at this hub; with ufnId etc. = the transport is finished.
    Route("POST", "hub/container/unloading") { c ->
        val cts = c.list("transport[containerIds]").map { s.containerOr404(it) }
        if (cts.isEmpty()) fail(422, "Belum ada kontainer")
        val hub = c.hub
        val unload = {
            cts.forEach { ct ->
                ct.hubId = hub.id; ct.status = "arrived"; ct.updateAt = now()
                s.packagesIn(ct).forEach { s.arrive(it, hub, "Tiba di ${hub.name} (kontainer ${ct.code})") }
            }
        }
        if (c.opt("transport[ufnId]") == null) {
            unload()
            return@Route common("${cts.size} kontainer dibongkar di ${hub.name}")
        }
        val u = s.ufnOr404(c.text("transport[ufnId]"))
        val t = s.transport(c.text("transport[shipmentTransportId]")) ?: fail(404, "Transport ${c.opt("transport[shipmentTransportId]")} tidak ditemukan")
        if (t.status == "finish") fail(422, "Transport ${t.code} sudah selesai")
        if (u.destinationCityId != hub.cityId) fail(422, "UFN ${u.code} bukan tujuan ${hub.name}")
        val photos = listOf("transport[photo]", "transport[signature1]", "transport[signature2]").map { c.file(it).filename }
        listOf(1, 2).forEach { t.signees.add("${c.text("transport[signeeName$it]")} (${c.text("transport[signeePhone$it]")})") }
        t.photos.addAll(photos)
        unload()
        t.status = "finish"; t.finishedAt = now()
        u.status = "finish"
        s.trucks.filter { it.transportId == t.id }.forEach { it.transportId = null }
        s.transportView(t)
    },

    // Unloading check: code 182 while containers of the UFN are neither scanned nor noted.
    Route("POST", "hub/container/check") { c ->
        val u = s.ufnOr404(c.text("UfnId"))
        val codes = c.list("Container")
        val scanned = codes.mapNotNull { s.container(it)?.id }.toSet()
        val missing = u.containerIds.mapNotNull { s.container(it) }.filter { it.id !in scanned && it.note.isNullOrBlank() }
        if (missing.isNotEmpty()) {
            return@Route envelope(missing.map { mapOf("code" to it.code, "status" to "Belum dipindai") }, "Ada kontainer yang tertinggal", code = 182, name = "Kontainer Tertinggal")
        }
        val wrong = codes.mapNotNull { code ->
            val ct = s.container(code)
            when {
                ct == null -> "Kontainer tidak dikenal"
                ct.id !in u.containerIds -> "Bukan kontainer UFN ${u.code}"
                else -> null
            }?.let { mapOf("code" to code, "status" to it) }
        }
        envelope(wrong, if (wrong.isEmpty()) "Semua kontainer sesuai" else "${wrong.size} kontainer tidak sesuai")
    },

    Route("POST", "hub/container/container-note") { c ->
        val note = c.text("Container[note]")
        val cts = c.list("Container[code]").map { s.containerOr404(it) }
        if (cts.isEmpty()) fail(422, "Belum ada kontainer")
        cts.forEach { it.note = note; it.status = "left_behind"; it.updateAt = now() }
        common("Catatan disimpan untuk ${cts.size} kontainer")
    }
)
