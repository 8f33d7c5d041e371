// Stand-in for the hub backend (the REST server behind ServiceApi), which cannot be had here.
// This file: the HTTP server on the loopback address, the router and the request/response helpers.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

class Upload(val filename: String, val bytes: ByteArray)

/** An answer other than a plain 200; thrown to stop a handler. `data` replaces the {errors:[..]} object. */
class HttpError(val status: Int, message: String, val errors: List<String> = emptyList(), val data: Any? = null) :
    RuntimeException(message)

fun fail(status: Int, message: String, errors: List<String> = emptyList()): Nothing = throw HttpError(status, message, errors)

class Reply(val status: Int, val body: Any)

class Call(
    val store: Store,
    val token: String?,
    val deviceId: String?,
    private val vars: Map<String, String>,
    val fields: Map<String, String>,
    val files: Map<String, Upload>
) {
    val officer: Officer get() = store.officerFor(token) ?: fail(401, "Sesi tidak valid, silakan login kembali")
    val hub: Hub get() = store.hubs.first { it.id == officer.hubId }

    fun path(name: String) = vars.getValue(name)
    fun opt(name: String): String? = fields[name]
    fun text(name: String): String = fields[name]?.takeIf { it.isNotBlank() } ?: fail(422, "$name wajib diisi", listOf("$name wajib diisi"))
    fun file(name: String): Upload = files[name] ?: fail(422, "File $name wajib dikirim", listOf("File $name wajib dikirim"))

    /** A part holding a JSON array of strings, e.g. ["PKG-1001","PKG-1002"]. */
    fun list(name: String): List<String> = array(name).map { if (it.isJsonPrimitive) it.asString else it.toString() }

    /** A part holding a JSON array of objects, e.g. [{"palletId":"p1","weight":"2"}]. */
    fun objects(name: String): List<JsonObject> =
        array(name).map { if (it.isJsonObject) it.asJsonObject else fail(422, "$name harus berisi daftar objek") }

    private fun array(name: String): JsonArray {
        val raw = fields[name] ?: fail(422, "$name wajib diisi", listOf("$name wajib diisi"))
        val el = try { JsonParser.parseString(raw) } catch (e: Exception) { null }
        return el?.takeIf { it.isJsonArray }?.asJsonArray ?: fail(422, "$name harus berupa daftar JSON")
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

class Route(val method: String, pattern: String, val auth: Boolean = true, val handler: (Call) -> Any) {
    private val parts = pattern.split("/")

    fun match(method: String, path: String): Map<String, String>? {
        val segs = path.split("/")
        if (method != this.method || segs.size != parts.size) return null
        val vars = mutableMapOf<String, String>()
        for (i in parts.indices) {
            val p = parts[i]
            if (p.startsWith("{")) { if (segs[i].isEmpty()) return null; vars[p.trim('{', '}')] = segs[i] }
            else if (p != segs[i]) return null
        }
        return vars
    }
}

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** RootResponseModel / RootResponseArrayModel / PackageDataModel / FlightNumberResponse shape. */
fun envelope(data: Any?, message: String, code: Int = 200, name: String = "OK"): Map<String, Any?> =
    linkedMapOf("requestTime" to now(), "code" to code, "name" to name, "message" to message, "status" to 200, "data" to data)

/** CommonBody shape; with data it is also HubVM.CommonBody / ResponseStringData. */
fun common(message: String, code: Int = 200, data: Any? = null): Map<String, Any?> =
    linkedMapOf("name" to "OK", "message" to message, "code" to code, "status" to 200, "type" to "success", "data" to data)

class BackendServer(port: Int = 0, seedFile: File = File("stubs/backend/seed.json")) {
    val store: Store = Store.load(seedFile)
    private val gson = Gson()
    private val routes = shipmentRoutes(store) + transportRoutes(store)
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://$LOOPBACK:$port/v1/"

    fun start(): BackendServer {
        server.createContext("/v1/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.removePrefix("/v1/")
            var vars: Map<String, String>? = null
            val route = routes.firstOrNull { r -> r.match(ex.requestMethod, path)?.also { vars = it } != null }
                ?: fail(404, "Alamat ${ex.requestMethod} $path tidak dikenal")
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
            val device = ex.requestHeaders.entries.firstOrNull { it.key.endsWith("-Device-Identifier", true) }?.value?.firstOrNull()
            val fields = linkedMapOf<String, String>()
            val files = linkedMapOf<String, Upload>()
            parseBody(ex, fields, files)
            synchronized(store) {
                val call = Call(store, token, device, vars!!, fields, files)
                if (route.auth) call.officer
                when (val out = route.handler(call)) { is Reply -> out; else -> Reply(200, out) }
            }
        } catch (e: HttpError) {
            Reply(e.status, linkedMapOf("code" to e.status, "name" to statusName(e.status), "message" to e.message,
                "type" to "error", "status" to e.status, "data" to (e.data ?: mapOf("errors" to e.errors))))
        } catch (e: Exception) {
            Reply(500, linkedMapOf("code" to 500, "name" to statusName(500), "message" to (e.message ?: e.toString()),
                "type" to "error", "status" to 500, "data" to mapOf("errors" to emptyList<String>())))
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun statusName(status: Int) = when (status) {
        401 -> "Sesi Berakhir"; 404 -> "Tidak Ditemukan"; 422 -> "Data Tidak Valid"; 500 -> "Kesalahan Server"; else -> "Permintaan Ditolak"
    }

    private fun parseBody(ex: HttpExchange, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        ex.requestURI.rawQuery?.let { parseUrlEncoded(it, fields) }
        val bytes = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            bytes.isEmpty() -> {}
            type.startsWith("multipart/", true) -> parseMultipart(bytes, type, fields, files)
            type.contains("json", true) -> flattenJson("", JsonParser.parseString(String(bytes, Charsets.UTF_8)), fields)
            else -> parseUrlEncoded(String(bytes, Charsets.UTF_8), fields)
        }
    }

    private fun parseUrlEncoded(text: String, fields: MutableMap<String, String>) {
        text.split("&").filter { it.isNotEmpty() }.forEach {
            val k = it.substringBefore("="); val v = it.substringAfter("=", "")
            fields[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
    }

    /** {"User":{"username":"a"}} gives User[username]=a; arrays stay JSON text, as the app sends them. */
    private fun flattenJson(prefix: String, el: JsonElement, fields: MutableMap<String, String>) {
        when {
            el.isJsonObject -> el.asJsonObject.entrySet().forEach { (k, v) -> flattenJson(if (prefix.isEmpty()) k else "$prefix[$k]", v, fields) }
            prefix.isEmpty() || el.isJsonNull -> {}
            el.isJsonPrimitive -> fields[prefix] = el.asString
            else -> fields[prefix] = el.toString()
        }
    }

    /** Text parts become fields; parts with a filename (quoted or not) become uploads. */
    private fun parseMultipart(bytes: ByteArray, type: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: fail(400, "Boundary multipart tidak ada")
        val text = String(bytes, Charsets.ISO_8859_1)
        for (chunk in text.split("--$boundary")) {
            if (chunk.startsWith("--") || chunk.isBlank()) continue
            val part = chunk.removePrefix("\r\n").removeSuffix("\r\n")
            val sep = part.indexOf("\r\n\r\n")
            if (sep < 0) continue
            val disposition = part.substring(0, sep).lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: continue
            val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
            val content = part.substring(sep + 4).toByteArray(Charsets.ISO_8859_1)
            val filename = Regex("filename=(\"([^\"]*)\"|[^;]*)").find(disposition)?.let { m -> m.groupValues[2].ifEmpty { m.groupValues[1].trim() } }
            if (filename != null) files[name] = Upload(filename, content) else fields[name] = String(content, Charsets.UTF_8)
        }
    }

    companion object {
        private const val LOOPBACK = "127.0.0.1"
    }
}

/** Standalone: `BackendServerKt <port> [seed.json]`; port 0 picks a free one. Prints the base URL. */
fun main(args: Array<String>) {
    val server = BackendServer(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.let { File(it) } ?: File("stubs/backend/seed.json")).start()
    println(server.baseUrl)
}
