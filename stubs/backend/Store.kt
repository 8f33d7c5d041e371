// Stand-in for the hub backend (the REST server behind ServiceApi), which cannot be had here.
// This file: its in-memory state, seeded from one plain data file (stubs/backend/seed.json),
// the look-ups and the JSON views shared by the endpoints.
package backend

import com.google.gson.Gson
import java.io.File
import kotlin.math.ceil
import kotlin.math.max

class City(var id: String = "", var code: String = "", var name: String = "")
class Hub(var id: String = "", var code: String = "", var name: String = "", var cityId: String = "")
class Officer(var username: String = "", var password: String = "", var name: String = "", var phone: String = "",
              var hubId: String = "", var status: String = "active", var timezone: String = "Asia/Jakarta")
class Driver(var fullname: String = "", var nickname: String = "", var phone: String = "")
class Truck(var id: Int = 0, var code: String = "", var type: String = "", var name: String = "",
            var drivers: MutableList<Driver> = mutableListOf(), var transportId: String? = null)
/** hubId is null while the container travels; flag is "open" or "close". */
class Container(var id: String = "", var code: String = "", var hubId: String? = null, var destinationCityId: String = "",
                var flag: String = "open", var status: String = "ready", var createdAt: String = "", var updateAt: String = "",
                var departure: String = "", var scheduleId: String = "", var note: String? = null)
class Tracking(var at: String = "", var description: String = "")
/** status: pending (still with the sender), received, in_container, in_transit, arrived, delivered. */
class Package(var id: String = "", var code: String = "", var weight: String = "0", var customerWeight: String? = null,
              var width: String = "0", var height: String = "0", var length: String = "0", var note: String = "",
              var status: String = "pending", var containerId: String? = null, var createdAt: String = "",
              var receiver: String? = null, var tracking: MutableList<Tracking> = mutableListOf())
/** status: pending, on_progress (handed over at a hub), in_transit, arrived, delivered. */
class Shipment(var id: String = "", var code: String = "", var createdAt: String = "", var departure: String = "",
               var scheduleId: String = "", var originCityId: String = "", var destinationCityId: String = "",
               var senderName: String = "", var senderPhone: String = "", var receiverName: String = "", var receiverPhone: String = "",
               var paymentMethod: String = "Bank Transfer", var isPaid: Boolean = false, var amount: Double = 0.0,
               var status: String = "pending", var packages: MutableList<Package> = mutableListOf())
class Schedule(var id: String = "", var date: String = "", var schedule: String = "", var containerIds: MutableList<String> = mutableListOf())
class Flight(var id: String = "", var code: String = "", var name: String = "", var originCityId: String = "",
             var destinationCityId: String = "", var schedules: MutableList<Schedule> = mutableListOf())
/** status: booked, used (on a transport), finish (unloaded). */
class Ufn(var id: String = "", var code: String = "", var date: String = "", var scheduleId: String = "", var scheduleHour: String = "",
          var originCityId: String = "", var destinationCityId: String = "", var status: String = "booked",
          var containerIds: MutableList<String> = mutableListOf(), var shipmentTransport: String? = null, var shipmentTransportId: String? = null)
class Transport(var id: String = "", var code: String = "", var status: String = "on_transport", var ufnId: String = "",
                var truckId: Int = 0, var originCityId: String = "", var destinationCityId: String = "",
                var containerIds: MutableList<String> = mutableListOf(), var trackingCode: String = "", var createdAt: String = "",
                var signees: MutableList<String> = mutableListOf(), var photos: MutableList<String> = mutableListOf(),
                var finishedAt: String? = null)
class Invoice(var code: String = "", var date: String = "", var customerId: String = "", var status: String = "unpaid",
              var description: String = "", var totalAmount: Int = 0, var shipmentIds: MutableList<String> = mutableListOf())
class TransportCall(var id: Int = 0, var code: String = "", var ufnId: String = "", var containers: List<String> = emptyList(),
                    var status: String = "called", var createdAt: String = "", var officer: String = "")
/** A hand-over with a signature: "POT" (customer to hub) or "POD" (hub to customer). */
class Handover(var type: String = "", var packages: List<String> = emptyList(), var receiver: String = "",
               var signature: String = "", var signatureSize: Int = 0, var officer: String = "", var at: String = "")

class Store(
    var latestVersionCode: Int = 1,
    var ratePerKg: Int = 10000,
    var cities: MutableList<City> = mutableListOf(),
    var hubs: MutableList<Hub> = mutableListOf(),
    var officers: MutableList<Officer> = mutableListOf(),
    var trucks: MutableList<Truck> = mutableListOf(),
    var containers: MutableList<Container> = mutableListOf(),
    var shipments: MutableList<Shipment> = mutableListOf(),
    var flights: MutableList<Flight> = mutableListOf(),
    var ufns: MutableList<Ufn> = mutableListOf(),
    var transports: MutableList<Transport> = mutableListOf()
) {
    /** token -> username of the officer who logged in with it. */
    @Transient val sessions = mutableMapOf<String, String>()
    @Transient val invoices = mutableListOf<Invoice>()
    @Transient val transportCalls = mutableListOf<TransportCall>()
    @Transient val handovers = mutableListOf<Handover>()
    @Transient private var seq = 100

    fun next(): Int = ++seq

    fun officerFor(token: String?): Officer? = token?.let { sessions[it] }?.let { u -> officers.firstOrNull { it.username == u } }
    fun city(id: String?): City? = cities.firstOrNull { it.id == id }
    fun cityName(id: String?) = city(id)?.name ?: ""
    fun hubInCity(cityId: String?): Hub? = hubs.firstOrNull { it.cityId == cityId }
    fun shipment(idOrCode: String): Shipment? = shipments.firstOrNull { it.code == idOrCode || it.id == idOrCode }
    fun findPackage(code: String): Package? = shipments.flatMap { it.packages }.firstOrNull { it.code == code || it.id == code }
    fun shipmentOf(p: Package): Shipment = shipments.first { p in it.packages }
    fun container(idOrCode: String): Container? = containers.firstOrNull { it.code == idOrCode || it.id == idOrCode }
    fun packagesIn(c: Container): List<Package> = shipments.flatMap { it.packages }.filter { it.containerId == c.id }
    fun ufn(idOrCode: String): Ufn? = ufns.firstOrNull { it.id == idOrCode || it.code == idOrCode }
    fun truck(idOrCode: String): Truck? = trucks.firstOrNull { it.code == idOrCode || it.id.toString() == idOrCode }
    fun transport(id: String): Transport? = transports.firstOrNull { it.id == id || it.code == id }

    fun track(p: Package, description: String, status: String? = null) {
        status?.let { p.status = it }
        p.tracking.add(Tracking(now(), description))
    }

    /** A package reaches a hub; its shipment is "arrived" once all its packages are at the destination city's hub. */
    fun arrive(p: Package, hub: Hub, description: String) {
        track(p, description, "arrived")
        val sh = shipmentOf(p)
        if (sh.destinationCityId == hub.cityId && sh.packages.all { it.status == "arrived" }) sh.status = "arrived"
    }

    /** Sum over the shipment's packages of the chargeable kg (the larger of weight and l*w*h/4000, rounded up) times the rate. */
    fun price(s: Shipment): Int = s.packages.sumOf { p ->
        val volumetric = num(p.length) * num(p.width) * num(p.height) / 4000.0
        ceil(max(num(p.weight), volumetric)).toInt() * ratePerKg
    }

    private fun num(v: String) = v.toDoubleOrNull() ?: 0.0

    // ---- JSON views (keys = the app's model property names) ----

    /** cores.models.PackageShipment and FlightNumberVM.PackageItem. */
    fun packageView(p: Package) = linkedMapOf("id" to p.id, "code" to p.code, "createdAt" to p.createdAt, "note" to p.note,
        "status" to p.status, "width" to p.width, "height" to p.height, "length" to p.length, "weight" to p.weight,
        "tracking" to p.tracking.map { mapOf("at" to it.at, "description" to it.description) })

    /** ShipmentScanResponse. */
    fun shipmentView(s: Shipment) = linkedMapOf("id" to s.id, "code" to s.code, "createdAt" to s.createdAt,
        "departure" to s.departure, "scheduleId" to s.scheduleId, "destinationCityId" to s.destinationCityId,
        "originCityId" to s.originCityId, "senderName" to s.senderName, "senderPhone" to s.senderPhone,
        "receiverName" to s.receiverName, "receiverPhone" to s.receiverPhone, "isPaid" to s.isPaid,
        "metodeBayar" to s.paymentMethod, "amount" to s.amount, "status" to s.status, "packages" to s.packages.map { packageView(it) })

    /** FlightNumberVM.ContainerItem. */
    fun containerItemView(c: Container) = linkedMapOf("id" to c.id, "code" to c.code, "status" to c.status, "flag" to c.flag,
        "packages" to packagesIn(c).map { packageView(it) })

    /** ScanContainerVM.ScanContainerResponse. */
    fun containerView(c: Container) = linkedMapOf("id" to c.id, "code" to c.code, "createdAt" to c.createdAt,
        "departure" to c.departure, "flag" to c.flag, "scheduleId" to c.scheduleId, "status" to c.status)

    /** UniqueFlightNumberRequest.Response.Ufn. */
    fun ufnView(u: Ufn) = linkedMapOf("id" to u.id, "code" to u.code, "date" to u.date, "shipmentTransport" to u.shipmentTransport,
        "shipmentTransportId" to u.shipmentTransportId, "scheduleId" to u.scheduleId, "scheduleHour" to u.scheduleHour,
        "destinationCityId" to u.destinationCityId, "destinationCity" to cityName(u.destinationCityId), "status" to u.status,
        "containers" to u.containerIds.mapNotNull { container(it) }.map { containerItemView(it) })

    /** ScanUpShipmentResponseData.Hub and ScanDownData. */
    fun hubRef(h: Hub) = linkedMapOf("_id" to "hubs/${h.id}", "_key" to h.id, "code" to h.code, "name" to h.name)

    /** CreateShipmentTransportResponse (sent at the top level, not in an envelope). */
    fun transportView(t: Transport) = linkedMapOf("id" to t.id, "code" to t.code, "status" to t.status,
        "origin" to cityName(t.originCityId), "originCompany" to (hubInCity(t.originCityId)?.name ?: ""),
        "destination" to cityName(t.destinationCityId), "destinationCompany" to (hubInCity(t.destinationCityId)?.name ?: ""),
        "trackingCode" to t.trackingCode)

    companion object {
        fun load(seedFile: File): Store = Gson().fromJson(seedFile.readText(Charsets.UTF_8), Store::class.java)
    }
}
