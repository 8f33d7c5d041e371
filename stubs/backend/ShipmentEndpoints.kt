// Stand-in for the hub backend (the REST server behind ServiceApi), which cannot be had here.
// This file: login/logout, app version, shipments and packages (receiving, weights, invoice, POT, payment, POD, scan up/down).
package backend

import com.google.gson.JsonObject
import java.util.UUID

private fun Store.pkg(code: String): Package = findPackage(code) ?: fail(404, "Paket $code tidak ditemukan", listOf("Paket $code tidak ditemukan"))

/** The package named by an item of shipment[packages]: by palletId, id or code. */
private fun Store.pkgOf(o: JsonObject): Package {
    val key = o.str("palletId") ?: o.str("id") ?: o.str("code") ?: fail(422, "palletId wajib diisi", listOf("palletId wajib diisi"))
    return pkg(key)
}

/** All packages must exist and belong to one shipment. */
private fun Store.oneShipment(codes: List<String>): Pair<Shipment, List<Package>> {
    if (codes.isEmpty()) fail(422, "Pilih paket terlebih dahulu", listOf("Daftar paket kosong"))
    val unknown = codes.filter { findPackage(it) == null }
    if (unknown.isNotEmpty()) fail(404, "Paket tidak ditemukan", unknown.map { "Paket $it tidak ditemukan" })
    val packages = codes.map { pkg(it) }
    val owners = packages.map { shipmentOf(it) }.distinct()
    if (owners.size > 1) fail(422, "Paket harus dari satu shipment", owners.map { it.code })
    return owners[0] to packages
}

fun shipmentRoutes(s: Store): List<Route> = listOf(

    Route("POST", "hub/auth/login", auth = false) { c ->
        val username = c.opt("User[username]").orEmpty().trim()
        val password = c.opt("User[password]").orEmpty()
        val errU = if (username.isEmpty()) listOf("Username wajib diisi") else emptyList()
        val errP = if (password.isEmpty()) listOf("Password wajib diisi") else emptyList()
        val officer = s.officers.firstOrNull { it.username == username && it.password == password }
        if (errU.isNotEmpty() || errP.isNotEmpty() || officer == null) {
            throw HttpError(422, if (officer == null && errU.isEmpty() && errP.isEmpty()) "Username atau password salah" else "Data login belum lengkap",
                data = mapOf("user" to mapOf("username" to errU, "password" to errP)))
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        s.sessions[token] = officer.username
        val hub = s.hubs.first { it.id == officer.hubId }
        envelope(mapOf("user" to linkedMapOf(
            "username" to officer.username, "status" to officer.status, "timezone" to officer.timezone,
            "currentDevice" to linkedMapOf("accessToken" to token, "appVersion" to s.latestVersionCode.toString(),
                "identifier" to (c.deviceId ?: "device-${officer.username}"), "playerId" to "", "status" to "active"),
            "hub" to linkedMapOf("_key" to hub.id, "code" to hub.code, "name" to hub.name, "cityId" to "cities/${hub.cityId}"),
            "profile" to linkedMapOf("name" to officer.name, "profilePicture" to "", "phone" to officer.phone))), "Login berhasil")
    },

    Route("POST", "hub/auth/logout") { c ->
        s.sessions.remove(c.token)
        common("Logout berhasil")
    },

    Route("GET", "hub/auth/latest-version/{code}") { c ->
        val version = c.path("code").toIntOrNull() ?: 0
        if (version >= s.latestVersionCode) common("Aplikasi sudah versi terbaru", code = 1)
        else common("Versi baru (${s.latestVersionCode}) tersedia. Silakan perbarui aplikasi.", code = 0)
    },

    Route("GET", "hub/scan-shipment/{shipmentCode}") { c ->
        val code = c.path("shipmentCode")
        val sh = s.shipment(code) ?: fail(404, "Shipment $code tidak ditemukan")
        envelope(s.shipmentView(sh), "Shipment ${sh.code} ditemukan")
    },

    Route("GET", "hub/scan-label/{code}") { c ->
        val p = s.pkg(c.path("code"))
        envelope(s.packageView(p), "Label ${p.code} sesuai")
    },

    // Takes a package out of its container at this hub; a container code unloads all its packages.
    Route("GET", "hub/shipment/scan-down/{code}") { c ->
        val code = c.path("code")
        val hub = c.hub
        val ct = s.container(code)
        val packages = if (ct != null) s.packagesIn(ct) else listOf(s.pkg(code))
        packages.firstOrNull { it.status == "delivered" }?.let { fail(422, "Paket ${it.code} sudah diserahkan ke penerima") }
        ct?.apply { hubId = hub.id; status = "arrived"; updateAt = now() }
        packages.forEach { p ->
            val from = p.containerId?.let { s.container(it)?.code }
            p.containerId = null
            s.arrive(p, hub, "Diturunkan${from?.let { " dari kontainer $it" } ?: ""} di ${hub.name}")
        }
        envelope(s.hubRef(hub), "Scan down ${ct?.code ?: code} berhasil di ${hub.name} (${packages.size} paket)")
    },

    // Where a package goes: the container holding it.
    Route("GET", "hub/shipment/scan-up/{code}") { c ->
        val p = s.pkg(c.path("code"))
        val ct = p.containerId?.let { s.container(it) } ?: fail(422, "Paket ${p.code} belum masuk kontainer")
        envelope(scanUpView(s, ct, p.code, c.hub), "Paket ${p.code} ada di kontainer ${ct.code}")
    },

    // Puts packages into a container; answers the ones refused, each with the reason.
    Route("POST", "hub/shipment/scans-up") { c ->
        val ref = c.text("containerId")
        val ct = s.container(ref) ?: fail(404, "Kontainer $ref tidak ditemukan")
        if (ct.flag == "close") fail(422, "Kontainer ${ct.code} sudah ditutup")
        val refused = mutableListOf<Map<String, String>>()
        var added = 0
        for (code in c.list("packages")) {
            val p = s.findPackage(code)
            val sh = p?.let { s.shipmentOf(it) }
            val reason = when {
                p == null || sh == null -> "Paket tidak ditemukan"
                p.containerId == ct.id -> null
                p.status == "delivered" -> "Paket sudah diserahkan ke penerima"
                sh.status == "pending" -> "Paket belum diterima di hub"
                p.containerId != null -> "Paket sudah ada di kontainer ${s.container(p.containerId!!)?.code}"
                sh.destinationCityId != ct.destinationCityId ->
                    "Tujuan paket (${s.cityName(sh.destinationCityId)}) berbeda dengan tujuan kontainer (${s.cityName(ct.destinationCityId)})"
                else -> { p.containerId = ct.id; s.track(p, "Masuk kontainer ${ct.code} di ${c.hub.name}", "in_container"); added++; null }
            }
            if (reason != null) refused.add(mapOf("code" to code, "status" to reason))
        }
        if (added > 0) ct.updateAt = now()
        envelope(refused, "$added paket masuk kontainer ${ct.code}, ${refused.size} ditolak")
    },

    // Compares the sent weights with the stored ones; answers the packages that differ.
    Route("POST", "hub/shipment/check-weight") { c ->
        val items = c.objects("shipment[packages]")
        if (items.isEmpty()) fail(422, "Daftar paket kosong", listOf("Daftar paket kosong"))
        val pallets = items.mapNotNull { o ->
            val p = s.pkgOf(o)
            val sent = o.str("weight") ?: ""
            val sentKg = sent.toDoubleOrNull() ?: fail(422, "Berat paket ${p.code} tidak valid", listOf("Berat paket ${p.code} tidak valid"))
            if (sentKg == p.weight.toDoubleOrNull()) null
            else linkedMapOf("palletId" to p.id, "code" to p.code, "weight" to sent, "validateWeight" to false)
        }
        envelope(mapOf("note" to null, "pallets" to pallets),
            if (pallets.isEmpty()) "Berat semua paket sesuai" else "${pallets.size} paket beratnya tidak sesuai")
    },

    // Stores the measured size and weight; the first stored weight is kept as the customer's weight.
    Route("POST", "hub/shipment/update-weight") { c ->
        val updated = c.objects("shipment[packages]").map { o ->
            val p = s.pkgOf(o)
            val weight = o.str("weight")?.takeIf { it.isNotBlank() }
            if (weight != null && weight.toDoubleOrNull() == null) fail(422, "Berat paket ${p.code} tidak valid", listOf("Berat paket ${p.code} tidak valid"))
            if (p.customerWeight == null) p.customerWeight = p.weight
            weight?.let { p.weight = it }
            o.str("width")?.takeIf { it.isNotBlank() }?.let { p.width = it }
            o.str("height")?.takeIf { it.isNotBlank() }?.let { p.height = it }
            o.str("length")?.takeIf { it.isNotBlank() }?.let { p.length = it }
            o.str("note")?.let { p.note = it }
            s.track(p, "Berat diperbarui menjadi ${p.weight} kg")
            linkedMapOf("id" to p.id, "code" to p.code, "weight" to p.weight, "customerWeight" to p.customerWeight)
        }
        envelope(updated, "${updated.size} paket diperbarui")
    },

    // Prices the shipment of the revised packages anew and records an invoice.
    Route("POST", "hub/shipment/create-invoice") { c ->
        val method = c.text("shipment[paymentMethod]")
        if (method != "Bank Transfer" && method != "COD") fail(422, "Metode bayar $method tidak dikenal", listOf("Metode bayar $method tidak dikenal"))
        val (sh, packages) = s.oneShipment(c.list("shipment[packages]"))
        val total = s.price(sh)
        sh.amount = total.toDouble(); sh.paymentMethod = method; sh.isPaid = false
        val inv = Invoice("INV-%04d".format(s.next()), now(), sh.senderPhone, "unpaid",
            "Revisi berat ${sh.code}: ${packages.joinToString { it.code }}", total, mutableListOf(sh.id))
        s.invoices.add(inv)
        envelope(linkedMapOf("code" to inv.code, "date" to inv.date, "customerId" to inv.customerId, "status" to inv.status,
            "description" to inv.description, "totalAmount" to inv.totalAmount, "shipmentIds" to inv.shipmentIds), "Invoice ${inv.code} dibuat")
    },

    Route("POST", "hub/shipment/new-package") { c ->
        val ref = c.text("shipment[id]")
        val sh = s.shipment(ref) ?: fail(404, "Shipment $ref tidak ditemukan")
        val items = c.objects("shipment[packages]")
        if (items.isEmpty()) fail(422, "Daftar paket kosong")
        val errors = items.flatMapIndexed { i, o ->
            listOf("weight", "width", "height", "length").filter { k -> (o.str(k)?.toDoubleOrNull() ?: 0.0) <= 0.0 }.map { "Paket ${i + 1}: $it tidak valid" }
        }
        if (errors.isNotEmpty()) fail(422, "Data paket tidak valid", errors)
        val created = items.map { o ->
            val last = s.shipments.flatMap { it.packages }.maxOfOrNull { it.code.substringAfter("-").toIntOrNull() ?: 0 } ?: 1000
            val p = Package("p${s.next()}", "PKG-${last + 1}", o.str("weight")!!, null, o.str("width")!!, o.str("height")!!,
                o.str("length")!!, o.str("note") ?: "", if (sh.status == "pending") "pending" else "received", createdAt = now())
            s.track(p, "Paket ditambahkan ke ${sh.code}")
            sh.packages.add(p)
            linkedMapOf("code" to p.code, "id" to p.id, "weight" to p.weight)
        }
        envelope(created, "${created.size} paket ditambahkan ke ${sh.code}")
    },

    // POT: the customer hands packages over at the hub; answers the payment method to follow.
    Route("POST", "hub/pot/customer-hub") { c ->
        val receiver = c.text("POT[receiver]")
        val signature = c.file("POT[signature]")
        val (sh, packages) = s.oneShipment(c.list("POT[packages]"))
        packages.firstOrNull { it.status == "delivered" }?.let { fail(422, "Paket ${it.code} sudah diserahkan", listOf("Paket ${it.code} sudah diserahkan")) }
        val hub = c.hub
        packages.filter { it.status == "pending" }.forEach { s.track(it, "Diterima di ${hub.name} oleh $receiver", "received") }
        if (sh.status == "pending") sh.status = "on_progress"
        s.handovers.add(Handover("POT", packages.map { it.code }, receiver, signature.filename, signature.bytes.size, c.officer.username, now()))
        envelope(linkedMapOf("name" to c.officer.name, "signature" to signature.filename, "createdAt" to now(), "type" to "POT",
            "receiverName" to receiver, "hubId" to hub.id, "paymentMethod" to sh.paymentMethod, "price" to sh.amount,
            "isPaid" to sh.isPaid, "shipmentId" to sh.id), "POT ${sh.code} berhasil")
    },

    Route("POST", "hub/pot/confirm") { c ->
        val ref = c.text("POT[shipmentId]")
        val sh = s.shipment(ref) ?: fail(404, "Shipment $ref tidak ditemukan")
        if (sh.isPaid) fail(422, "Shipment ${sh.code} sudah lunas")
        sh.isPaid = true
        common("Pembayaran ${sh.code} sebesar Rp ${sh.amount.toLong()} dikonfirmasi")
    },

    // POD check: answers the chosen packages that cannot be handed to the customer.
    Route("POST", "hub/pod/check-pod") { c ->
        val ref = c.opt("POD[shipmentId]").orEmpty()
        val sh = if (ref.isBlank()) null else s.shipment(ref) ?: fail(404, "Shipment $ref tidak ditemukan")
        val refused = c.list("POD[packages]").mapNotNull { code ->
            val p = s.findPackage(code)
            when {
                p == null -> "Paket tidak ditemukan"
                sh != null && p !in sh.packages -> "Paket bukan milik shipment ${sh.code}"
                p.status == "delivered" -> "Paket sudah diserahkan ke ${p.receiver}"
                else -> null
            }?.let { mapOf("code" to code, "status" to it) }
        }
        envelope(refused, if (refused.isEmpty()) "Paket siap diserahkan" else "${refused.size} paket tidak bisa diserahkan")
    },

    // POD: hands packages to the receiver; the shipment is delivered once all its packages are.
    Route("POST", "hub/pod/new") { c ->
        val receiver = c.text("POD[receiver]")
        val signature = c.file("POD[signature]")
        val codes = c.list("POD[packages]")
        if (codes.isEmpty()) fail(422, "Pilih paket terlebih dahulu")
        val unknown = codes.filter { s.findPackage(it) == null }
        if (unknown.isNotEmpty()) fail(404, "Paket tidak ditemukan", unknown)
        val packages = codes.map { s.pkg(it) }
        val done = packages.filter { it.status == "delivered" }
        if (done.isNotEmpty()) fail(422, "Paket sudah diserahkan", done.map { it.code })
        packages.forEach { p ->
            p.receiver = receiver; p.containerId = null
            s.track(p, "Diterima oleh $receiver", "delivered")
            val sh = s.shipmentOf(p)
            if (sh.packages.all { it.status == "delivered" }) sh.status = "delivered"
        }
        s.handovers.add(Handover("POD", codes, receiver, signature.filename, signature.bytes.size, c.officer.username, now()))
        common("${packages.size} paket diserahkan ke $receiver")
    }
)
