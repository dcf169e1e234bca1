/*
 * Stand-in for the native proxy core (the real core is a native library that no registry serves):
 * its external controller, a small HTTP/1.1 server on the profile's `external-controller` address
 * that requires `Authorization: Bearer <secret>` (or `?token=` on WebSockets). It answers the REST
 * endpoints the app calls from the loaded profile and from what it was told, streams /memory as
 * JSON lines (over a WebSocket too) and /connections over a WebSocket. One thread per client;
 * every answer closes its connection.
 */
package com.github.kr328.clash.core.bridge

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Controller for the stub core: a daemon accept loop hands each client socket to its own thread,
 * where serve parses the request line, headers and a Content-Length body, checks the secret, then
 * answer either streams (streamFor) or replies once (route). Every route reads Bridge.config
 * afresh, so a reload or PATCH shows on the next request without restarting the server, and a
 * missing profile gives 503. The clients set and the closed flag are shared between these threads
 * so that close can end the accept loop, every pump loop and every open socket.
 */
internal class ControllerServer(val address: String, val secret: String) {
    private val server = ServerSocket()
    private val clients = Collections.newSetFromMap(ConcurrentHashMap<Socket, Boolean>())

    /** Answers of /dns/query, kept until POST /cache/dns/flush. */
    private val dnsCache = ConcurrentHashMap<String, List<String>>()

    @Volatile
    private var closed = false

    private class Reply(val code: Int, val body: JsonElement? = null)

    /** A streaming answer: [next] blocks until the next line is due and gives it. */
    private class Stream(val next: () -> String?)

    init {
        // "127.0.0.1:9090", "[::1]:9090" or ":9090" (every interface).
        val host = address.substringBeforeLast(':').removePrefix("[").removeSuffix("]").ifEmpty { "0.0.0.0" }
        val port = address.substringAfterLast(':').toIntOrNull()
            ?: throw ClashException("external-controller $address: invalid address")
        try {
            server.bind(InetSocketAddress(InetAddress.getByName(host), port), 50)
        } catch (e: Exception) {
            server.close()
            throw ClashException("external-controller $address: listen tcp: bind: ${e.message ?: "address already in use"}", e)
        }
        thread(isDaemon = true, name = "controller-$address") {
            while (!closed) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                clients += client
                thread(isDaemon = true, name = "controller-client") {
                    try {
                        client.use(::serve)
                    } catch (_: Exception) {
                        // The client went away; nothing to answer.
                    } finally {
                        clients -= client
                    }
                }
            }
        }
    }

    /** Stops listening and ends every open answer and stream. */
    fun close() {
        closed = true
        runCatching { server.close() }
        clients.toList().forEach { runCatching { it.close() } }
    }

    private fun serve(socket: Socket) {
        socket.soTimeout = 30_000
        val input = BufferedInputStream(socket.getInputStream())
        val output = socket.getOutputStream()
        val requestLine = readLine(input) ?: return
        val (method, target) = requestLine.split(' ').let { it.getOrElse(0) { "" } to it.getOrElse(1) { "/" } }
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine(input)
            if (line.isNullOrEmpty()) break
            headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':', "").trim()
        }
        val body = headers["content-length"]?.toIntOrNull()?.let { input.readNBytes(it) } ?: ByteArray(0)
        // Path segments are percent-decoded one by one, so an encoded '/' stays inside its segment
        // and '+' stays a plus; the query is form-decoded.
        val segments = target.substringBefore('?').split('/').filter { it.isNotEmpty() }.map(::percentDecode)
        val query = target.substringAfter('?', "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        if (secret.isNotEmpty() && headers["authorization"] != "Bearer $secret" && query["token"] != secret) {
            return respond(output, Reply(401, message("Unauthorized")))
        }
        val stream = streamFor(method, segments, query, headers["upgrade"].equals("websocket", ignoreCase = true))
        answer(socket, input, output, headers, stream, method, segments, query, body)
    }

    private fun answer(
        socket: Socket,
        input: InputStream,
        output: OutputStream,
        headers: Map<String, String>,
        stream: Stream?,
        method: String,
        segments: List<String>,
        query: Map<String, String>,
        body: ByteArray,
    ) {
        when {
            stream != null && headers["upgrade"].equals("websocket", ignoreCase = true) ->
                webSocket(socket, input, output, headers["sec-websocket-key"].orEmpty(), stream)
            stream != null -> {
                output.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\n\r\n".toByteArray())
                output.flush()
                pump(stream) { line -> output.write((line + "\n").toByteArray()); output.flush() }
            }
            else -> respond(output, runCatching { route(method, segments, query, body) }.getOrElse { Reply(500, message(it.message ?: "error")) })
        }
    }

    /**
     * The streaming endpoints. /memory streams over plain HTTP too; /connections streams only over
     * a WebSocket (a plain GET answers one snapshot).
     */
    private fun streamFor(method: String, segments: List<String>, query: Map<String, String>, webSocket: Boolean): Stream? {
        if (method != "GET") return null
        val intervalMs = query["interval"]?.toLongOrNull()?.coerceIn(100, 10_000) ?: 1000L
        var first = true
        // The first snapshot goes out at once, later ones every interval.
        val periodic = { source: () -> JsonObject -> Stream({ if (!first) Thread.sleep(intervalMs); first = false; source().toString() }) }
        return when {
            segments == listOf("memory") -> periodic(::memory)
            segments == listOf("connections") && webSocket -> periodic(::connections)
            else -> null
        }
    }

    /** Sends the lines of [stream] until the client or the controller goes away. */
    private fun pump(stream: Stream, send: (String) -> Unit) {
        while (!closed) {
            val line = stream.next() ?: continue
            send(line)
        }
    }

    private fun route(method: String, segments: List<String>, query: Map<String, String>, body: ByteArray): Reply {
        val config = Bridge.config ?: return Reply(503, message("no profile loaded"))
        val json = { runCatching { Json.parseToJsonElement(String(body)) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap()) }
        val first = segments.getOrNull(0)
        val name = segments.getOrNull(1).orEmpty()
        return when {
            first == "version" -> Reply(200, buildJsonObject { put("version", Bridge.nativeCoreVersion()) })
            first == "configs" && segments.size == 1 && method == "PATCH" -> patchConfigs(config, json())
            segments == listOf("configs", "geo") && method == "POST" -> {
                val home = Bridge.home
                val missing = listOf("geosite.dat", "geoip.metadb").filter { home == null || !File(home, it).isFile }
                Bridge.log(if (missing.isEmpty()) "info" else "warning", if (missing.isEmpty()) "geo databases reloaded" else "geo databases missing: $missing")
                Reply(204)
            }
            first == "proxies" && !config.isKnown(name) -> Reply(404, message("proxy $name not found"))
            first == "proxies" && segments.size == 2 && method == "GET" -> Reply(200, proxy(config, name))
            first == "providers" && (name == "proxies" || name == "rules") -> providers(config, method, name, segments.getOrNull(2))
            first == "connections" && method == "GET" -> Reply(200, connections())
            first == "connections" && method == "DELETE" ->
                if (Bridge.closeConnections(segments.getOrNull(1))) Reply(204) else Reply(404, message("connection $name not found"))
            first == "cache" && segments.getOrNull(2) == "flush" && method == "POST" -> {
                if (name == "dns") dnsCache.clear()
                Bridge.log("info", "$name cache flushed")
                Reply(204)
            }
            segments == listOf("dns", "query") -> dnsQuery(config, query["name"].orEmpty(), query["type"] ?: "A")
            else -> Reply(404, message("not found"))
        }
    }

    private fun patchConfigs(config: LoadedConfig, changes: JsonObject): Reply {
        for ((key, value) in changes) {
            val text = (value as? JsonPrimitive)?.content
            when {
                key == "mode" && text?.lowercase() !in setOf("rule", "global", "direct") -> return Reply(400, message("invalid mode $text"))
                key == "log-level" && text?.lowercase() !in setOf("debug", "info", "warning", "error", "silent") -> return Reply(400, message("invalid log-level $text"))
            }
        }
        for ((key, value) in changes) {
            config.settings[key] = (value as? JsonPrimitive)?.let { it.content.toLongOrNull() ?: it.content.toBooleanStrictOrNull() ?: it.content } ?: value.toString()
        }
        Bridge.log("info", "configs patched: ${changes.keys.joinToString()}")
        return Reply(204)
    }

    private fun providers(config: LoadedConfig, method: String, kind: String, name: String?): Reply {
        val list = config.providers.values.filter { it.kind == kind }
        if (name == null) return Reply(200, buildJsonObject { putJsonObject("providers") { list.forEach { put(it.name, provider(config, it)) } } })
        val provider = list.firstOrNull { it.name == name } ?: return Reply(404, message("provider $name not found"))
        if (method != "PUT") return Reply(200, provider(config, provider))
        return runCatching { Bridge.updateProvider(kind, name) }.fold({ Reply(204) }, { Reply(503, message(it.message ?: "update failed")) })
    }

    private fun provider(config: LoadedConfig, provider: Provider) = buildJsonObject {
        put("name", provider.name)
        put("type", if (provider.kind == "proxies") "Proxy" else "Rule")
        put("vehicleType", provider.vehicle.replaceFirstChar { it.uppercase() })
        put("updatedAt", Instant.ofEpochMilli(provider.updatedAtMs).toString())
        if (provider.kind == "proxies") {
            putJsonArray("proxies") { provider.nodes.forEach { add(proxy(config, it.name)) } }
        } else {
            put("behavior", provider.behavior)
            put("ruleCount", provider.ruleCount)
        }
    }

    private fun proxy(config: LoadedConfig, name: String): JsonObject = buildJsonObject {
        val delay = config.delayOf(name, 0)
        put("name", name)
        put("type", config.typeOf(name))
        put("udp", config.nodes[name]?.udp ?: (name == "DIRECT"))
        put("alive", delay in 1 until LoadedConfig.TIMEOUT || delay == 0)
        putJsonArray("history") {
            config.history[name].orEmpty().forEach { (time, value) ->
                add(buildJsonObject { put("time", Instant.ofEpochMilli(time).toString()); put("delay", if (value < LoadedConfig.TIMEOUT) value else 0) })
            }
        }
        config.groups[name]?.let { group ->
            put("now", config.now(group))
            put("hidden", group.hidden)
            putJsonArray("all") { group.members.forEach { add(it) } }
        }
    }

    private fun connections() = buildJsonObject {
        val config = Bridge.config
        put("uploadTotal", Bridge.upTotal.get())
        put("downloadTotal", Bridge.downTotal.get())
        put("memory", memory()["inuse"]!!)
        putJsonArray("connections") {
            Bridge.connections.values.forEach { c ->
                // The first rule of the profile that the connection matches, where the stand-in can tell.
                val rule = config?.matchRule(c.host, c.port)
                val local = c.socket.takeIf { it.isBound }
                add(buildJsonObject {
                    put("id", c.id)
                    putJsonObject("metadata") {
                        put("network", "tcp")
                        put("host", c.host)
                        put("destinationIP", if (LoadedConfig.isHostName(c.host)) "" else c.host)
                        put("destinationPort", c.port.toString())
                        put("sourceIP", local?.localAddress?.hostAddress.orEmpty())
                        put("sourcePort", (local?.localPort ?: 0).toString())
                    }
                    // Upload and download are always 0 in this stub, unlike the real core, which
                    // reports each connection's transferred bytes.
                    put("upload", 0)
                    put("download", 0)
                    put("start", Instant.ofEpochMilli(c.startMs).toString())
                    putJsonArray("chains") { c.chains.asReversed().forEach { add(it) } }
                    put("rule", rule?.substringBefore(',')?.trim().orEmpty())
                    put("rulePayload", rule?.split(',')?.takeIf { it.size > 2 }?.get(1)?.trim().orEmpty())
                })
            }
        }
    }

    private fun memory() = buildJsonObject {
        val runtime = Runtime.getRuntime()
        // The stub reports the JVM heap in use rather than the core process's memory, and gives a
        // fixed oslimit of 0.
        put("inuse", runtime.totalMemory() - runtime.freeMemory())
        put("oslimit", 0)
    }

    /** Answers from the profile's hosts first, then from the system resolver; cached until flushed. */
    private fun dnsQuery(config: LoadedConfig, name: String, type: String): Reply {
        if (name.isBlank()) return Reply(400, message("name is required"))
        val wantV6 = type.equals("AAAA", ignoreCase = true)
        val answers = dnsCache.getOrPut("$name/$type") {
            config.hosts[name]?.let(::listOf)
                ?: runCatching { InetAddress.getAllByName(name).toList() }.getOrDefault(emptyList())
                    .filter { (it is java.net.Inet6Address) == wantV6 }.map { it.hostAddress.orEmpty() }
        }
        return Reply(200, buildJsonObject {
            put("Status", if (answers.isEmpty()) 3 else 0)
            putJsonArray("Question") { add(buildJsonObject { put("Name", "$name."); put("Qtype", if (wantV6) 28 else 1); put("Qclass", 1) }) }
            putJsonArray("Answer") {
                answers.forEach { add(buildJsonObject { put("name", "$name."); put("type", if (wantV6) 28 else 1); put("TTL", 600); put("data", it) }) }
            }
        })
    }

    private fun respond(output: OutputStream, reply: Reply) {
        val bytes = reply.body?.toString()?.toByteArray() ?: ByteArray(0)
        val head = buildString {
            append("HTTP/1.1 ${reply.code} ${STATUS[reply.code] ?: "Status"}\r\n")
            if (reply.body != null) append("Content-Type: application/json; charset=utf-8\r\n")
            append("Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n")
        }
        output.write(head.toByteArray())
        output.write(bytes)
        output.flush()
    }

    /** RFC 6455: the handshake, then text frames from [stream]; pings get pongs, a close ends it. */
    private fun webSocket(socket: Socket, input: InputStream, output: OutputStream, key: String, stream: Stream) {
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()),
        )
        output.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        output.flush()
        socket.soTimeout = 0
        thread(isDaemon = true, name = "controller-ws-reader") {
            try {
                while (true) {
                    val head = input.read()
                    if (head < 0) break
                    var length = (input.read() and 0x7f).toLong()
                    if (length == 126L) length = ((input.read() shl 8) or input.read()).toLong()
                    else if (length == 127L) length = (0 until 8).fold(0L) { acc, _ -> (acc shl 8) or input.read().toLong() }
                    val mask = input.readNBytes(4)
                    val payload = input.readNBytes(length.toInt()).also { bytes -> bytes.indices.forEach { bytes[it] = (bytes[it].toInt() xor mask[it % 4].toInt()).toByte() } }
                    when (head and 0x0f) {
                        0x8 -> { sendFrame(output, 0x8, payload); break }
                        0x9 -> sendFrame(output, 0xA, payload)
                    }
                }
            } catch (_: Exception) {
                // The socket closed under us; the writer notices too.
            }
            runCatching { socket.close() }
        }
        pump(stream) { sendFrame(output, 0x1, it.toByteArray()) }
    }

    private fun sendFrame(output: OutputStream, opcode: Int, payload: ByteArray) = synchronized(output) {
        val frame = ByteArrayOutputStream()
        frame.write(0x80 or opcode)
        when {
            payload.size < 126 -> frame.write(payload.size)
            payload.size < 65536 -> { frame.write(126); frame.write(payload.size shr 8); frame.write(payload.size and 0xff) }
            else -> { frame.write(127); (7 downTo 0).forEach { frame.write(((payload.size.toLong() shr (8 * it)) and 0xff).toInt()) } }
        }
        frame.write(payload)
        output.write(frame.toByteArray())
        output.flush()
    }

    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.size() == 0) null else line.toString(Charsets.ISO_8859_1.name())
            if (b == '\n'.code) return line.toString(Charsets.ISO_8859_1.name()).trimEnd('\r')
            line.write(b)
        }
    }

    private fun percentDecode(segment: String): String {
        val bytes = ByteArrayOutputStream()
        var i = 0
        while (i < segment.length) {
            val c = segment[i]
            if (c == '%' && i + 2 < segment.length && segment.substring(i + 1, i + 3).toIntOrNull(16) != null) {
                bytes.write(segment.substring(i + 1, i + 3).toInt(16))
                i += 3
            } else {
                bytes.write(c.toString().toByteArray())
                i++
            }
        }
        return bytes.toString(Charsets.UTF_8.name())
    }

    private fun message(text: String) = buildJsonObject { put("message", text) }

    private companion object {
        val STATUS = mapOf(200 to "OK", 204 to "No Content", 400 to "Bad Request", 401 to "Unauthorized", 404 to "Not Found", 500 to "Internal Server Error", 503 to "Service Unavailable", 504 to "Gateway Timeout")
    }
}
