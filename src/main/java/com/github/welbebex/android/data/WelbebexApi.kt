/*
 * Talks to the welbebex external controller over HTTP on 127.0.0.1. requestBuilder combines path
 * segments with the port and secret from ApiController.state into an authorized request.
 * executeWrite, getJson and memoryInuse run such requests on one of several lazily built OkHttp
 * clients that differ only in their timeouts. Reads report trouble as null and writes as a failed
 * Result instead of throwing, but CancellationException is rethrown in every catch. Parsers turn
 * controller JSON into data classes through the lenient str and long helpers. memoryInuse and
 * parseConnections share a volatile memory reading as a short-lived cache.
 */
package com.github.welbebex.android.data

import android.util.Log
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.InputStream

object WelbebexApi {
    /**
     * Shared by every encode and decode here. Decoding into JsonElement keeps all keys, so
     * ignoreUnknownKeys only affects typed decoding.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Plain client with OkHttp's default timeouts. getJson and memoryInuse use it, and
     * executeWrite uses it unless given another client.
     */
    internal val client by lazy { OkHttpClient() }
    /**
     * callTimeout bounds the whole call, including reading the response, at 30 seconds.
     * updateProviderResult passes this client to executeWrite.
     */
    internal val providerUpdateClient by lazy {
        OkHttpClient().newBuilder()
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Caps an entire call, from connect to the end of the body, at 5 seconds.
     */
    private val delayTestClient by lazy {
        OkHttpClient().newBuilder()
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
    }
    /**
     * A read timeout of 0 disables the read limit, so a long-lived response is not cut off while
     * it waits between messages.
     */
    private val wsClient by lazy {
        OkHttpClient().newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }
    /**
     * Content type of the JSON body that patchConfigs sends.
     */
    internal val jsonBody = "application/json; charset=utf-8".toMediaType()

    /**
     * External-controller URL http://127.0.0.1:[port] followed by the given path segments.
     */
    fun buildEndpointUrlForPort(port: Int, vararg segments: String): HttpUrl {
        // Scheme, host and port are fixed, so only the port and the path vary between calls.
        val builder = HttpUrl.Builder()
            .scheme("http")
            .host("127.0.0.1")
            .port(port)
        // addPathSegment percent-encodes each segment, so a name containing '/' stays one segment:
        // ("providers", "a/b") becomes /providers/a%2Fb.
        for (segment in segments) builder.addPathSegment(segment)
        return builder.build()
    }

    /**
     * Request builder for the external controller at the given path segments, carrying
     * the secret as an `Authorization: Bearer` header.
     *
     * @throws IllegalStateException When the external controller is not configured.
     */
    fun requestBuilder(
        vararg segments: String,
    ): Request.Builder {
        // A null state makes error() throw IllegalStateException. executeWrite, getJson and
        // memoryInuse catch this when building their requests.
        val target = ApiController.state ?: error("external-controller is not configured")
        val url = buildEndpointUrlForPort(target.port, *segments)
        return Request.Builder()
            .url(url)
            .header("Authorization", "Bearer ${target.secret}")
    }

    /**
     * Runs a write request against the controller. Non-2xx responses and transport
     * errors are logged and returned as failures.
     */
    fun executeWrite(
        label: String,
        client: OkHttpClient = WelbebexApi.client,
        buildRequest: () -> Request,
    ): Result<Unit> {
        // Return a failure instead of throwing when the controller is not configured yet.
        if (!ApiController.isReady()) {
            // Checked before buildRequest runs, so no request is built and nothing is added to
            // LogRepository in this case.
            Log.w("WelbebexApi", "$label failed: external-controller is not configured")
            return Result.failure(IllegalStateException("external-controller is not configured"))
        }
        // Building is guarded separately from execution, so a requestBuilder failure is logged as
        // an exception rather than as an HTTP failure.
        val request = try {
            buildRequest()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being turned into an
            // ordinary failure.
            throw e
        } catch (e: Exception) {
            Log.w("WelbebexApi", "$label failed: ${e.message}", e)
            LogRepository.addLog("warning", "API 操作 $label 异常: ${e.message ?: e.javaClass.simpleName}", false)
            return Result.failure(e)
        }
        return try {
            // use closes the response on every path, including the early exits from the error
            // branch.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // Reading the error body is best-effort. It is trimmed and cut to 256
                    // characters, and if reading fails it becomes "", so detail falls back to the
                    // code alone: a 400 with body "bad" gives "HTTP 400: bad", and with no body
                    // just "HTTP 400".
                    val body = runCatching { response.body.string().trim().take(256) }.getOrDefault("")
                    val detail = if (body.isNotEmpty()) "HTTP ${response.code}: $body" else "HTTP ${response.code}"
                    Log.w("WelbebexApi", "$label failed ($detail)")
                    LogRepository.addLog("warning", "API 操作 $label 失败 ($detail)", false)
                    // The label and detail are carried in an IOException so callers see the same
                    // text that was logged.
                    Result.failure(java.io.IOException("$label failed ($detail)"))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("WelbebexApi", "$label failed: ${e.message}", e)
            LogRepository.addLog("warning", "API 操作 $label 异常: ${e.message ?: e.javaClass.simpleName}", false)
            Result.failure(e)
        }
    }

    /**
     * 查询 welbebex 控制 API；不可用、失败或结果不是 JSON 对象时返回 null。
     */
    fun getJson(vararg segments: String): JsonObject? {
        // Returns null before building a request, so an unconfigured controller costs no network
        // call.
        if (!ApiController.isReady()) return null
        val request = try {
            requestBuilder(*segments).build()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return null
        }
        return try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // Only a top-level object is accepted: an array or primitive becomes null
                    // through as?, and malformed JSON throws and is turned into null by the catch
                    // below.
                    json.decodeFromString<JsonElement>(
                        ConfigManager.readBodyCapped(response, 16_777_216L, "Empty API response"),
                    ) as? JsonObject
                } else null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }

    /** Result of a single proxy delay probe. */
    sealed class ProxyDelayProbeResult {
        /**
         * Only a reported delay inside the accepted range becomes Success; see
         * interpretDelayResponse.
         */
        data class Success(val delayMs: Int) : ProxyDelayProbeResult()
        data object Timeout : ProxyDelayProbeResult()
        data object Unavailable : ProxyDelayProbeResult()
    }

    /**
     * Maps a delay-test response to a probe result:
     * - [ProxyDelayProbeResult.Unavailable]：HTTP 404
     * - [ProxyDelayProbeResult.Success]：成功响应且 delay 在 1..65534 之间
     * - [ProxyDelayProbeResult.Timeout]：其他情况（无延迟值或非法值）
     */
    fun interpretDelayResponse(code: Int, response: Response): ProxyDelayProbeResult {
        // 404 is checked before isSuccessful so it maps to Unavailable, while every other non-2xx
        // code maps to Timeout.
        if (code == 404) return ProxyDelayProbeResult.Unavailable
        if (!response.isSuccessful) return ProxyDelayProbeResult.Timeout
        val text = ConfigManager.readBodyCapped(response, 262_144L, "Empty delay response")
        val obj = json.decodeFromString<JsonElement>(text) as? JsonObject
        // long accepts a number or a numeric string, so {"delay":120} and {"delay":"120"} both
        // give Success(120), while 0, 65535, a missing key or a non-object body give Timeout.
        val delay = obj?.let { long(it, "delay") }?.toInt()
        return if (delay != null && delay in 1..<65535) {
            ProxyDelayProbeResult.Success(delay)
        } else {
            ProxyDelayProbeResult.Timeout
        }
    }

    /**
     * First tries the primitive's numeric value, then its text. Missing keys, JSON null, objects,
     * arrays and non-integers such as 12.5 or "abc" all give null.
     */
    fun long(obj: JsonObject, key: String): Long? =
        (obj[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.longOrNull
            ?: (obj[key] as? JsonPrimitive)?.content?.toLongOrNull()

    // Process-level cache of the last kernel memory reading, shared by all callers.
    @Volatile private var cachedMemoryInuse: Long? = null
    /**
     * Wall-clock time of the last cache write. memoryInuse compares it against
     * System.currentTimeMillis.
     */
    @Volatile private var cachedMemoryUpdatedAtMs: Long = 0L

    /**
     * Read current kernel memory usage from the `/memory` endpoint, cached for about
     * five seconds across all callers.
     */
    fun memoryInuse(): Long? {
        // A configured controller is required even when a cached value exists.
        if (!ApiController.isReady()) return null
        cachedMemoryInuse?.let { cached ->
            val age = System.currentTimeMillis() - cachedMemoryUpdatedAtMs
            // The age range 0..5000 is inclusive: a value written at 1000 is reused at 6000 but
            // refetched at 6001. A negative age, caused by the clock moving back, skips the cache.
            if (age in 0..5_000) return cached
        }
        // requestBuilder throws when state is missing. That case returns null rather than
        // propagating.
        val call = try {
            client.newCall(requestBuilder("memory").build())
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return null
        }
        return try {
            call.execute().use { response ->
                if (!response.isSuccessful) return null
                // Only the first non-blank line is decoded, so later lines of the stream are never
                // read.
                val line = readFirstNonBlankLineCapped(response.body.source().inputStream())
                // The endpoint streams; stop it once the first line is read.
                call.cancel()
                val obj = line?.let { json.decodeFromString<JsonElement>(it) as? JsonObject }
                val inuse = obj?.let { long(it, "inuse") }
                // Only non-negative readings refresh the cache. A negative value is still returned
                // to the caller, but it is not cached.
                if (inuse != null && inuse >= 0) {
                    cachedMemoryInuse = inuse
                    cachedMemoryUpdatedAtMs = System.currentTimeMillis()
                }
                inuse
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        } finally {
            // Runs on every exit, including early returns, so the streaming call never stays open.
            // Errors from cancel are swallowed.
            runCatching { call.cancel() }
        }
    }

    data class ConnectionsSnapshot(
        val connections: ArrayList<ApiConnection>,
        val uploadTotal: Long,
        val downloadTotal: Long,
        /** Kernel `memory` field; null when absent. */
        val memory: Long?,
    )

    /** A single flow entry from /connections. */
    data class ApiConnection(
        val id: String,
        /** Canonical display host: metadata.host, else metadata.sniffHost, else destinationIP. */
        val host: String,
        val destinationIp: String,
        val destinationPort: Int,
        val network: String,
        val sourceIp: String,
        val sourcePort: Int,
        val rule: String,
        val rulePayload: String,
        val chains: ArrayList<String>,
        val uploadBytes: Long,
        val downloadBytes: Long,
        val startMs: Long,
        val uid: Int,
        val process: String,
        val processPath: String,
        /** Raw metadata.sniffHost as returned by the kernel (empty when absent). */
        val sniffHost: String,
    )

    /**
     * A missing or non-array "connections" gives an empty list. Entries that are not objects, or
     * that lack an id or have a blank id, are skipped.
     */
    fun parseConnections(obj: JsonObject): ConnectionsSnapshot {
        val arr = obj["connections"] as? JsonArray ?: JsonArray(emptyList())
        val list = ArrayList<ApiConnection>()
        for (element in arr) {
            val conn = element as? JsonObject ?: continue
            val id = str(conn, "id") ?: continue
            if (id.isBlank()) continue
            val meta = conn["metadata"] as? JsonObject
            val metaHost = meta?.let { str(it, "host") }.orEmpty()
            val metaSniffHost = meta?.let { str(it, "sniffHost") }.orEmpty()
            val metaDest = meta?.let { str(it, "destinationIP") }.orEmpty()
            val host = metaHost.ifBlank { metaSniffHost }.ifBlank { metaDest }
            // JSON null and non-primitive entries are dropped. Numbers are kept as their text.
            val chains = (conn["chains"] as? JsonArray ?: JsonArray(emptyList()))
                .mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p !is JsonNull }?.content }
            // Ports outside 1..65535 and uids outside 1..Int.MAX_VALUE become 0. network defaults
            // to "tcp" when absent or blank and is uppercased, so "udp" becomes "UDP". An
            // unparseable start time gives 0.
            list += ApiConnection(
                id = id,
                host = host,
                destinationIp = metaDest,
                destinationPort = meta?.let { long(it, "destinationPort") }
                    ?.takeIf { it in 1..65535 }?.toInt() ?: 0,
                network = (meta?.let { str(it, "network") } ?: "tcp").ifBlank { "tcp" }.uppercase(),
                sourceIp = meta?.let { str(it, "sourceIP") }.orEmpty(),
                sourcePort = meta?.let { long(it, "sourcePort") }
                    ?.takeIf { it in 1..65535 }?.toInt() ?: 0,
                rule = str(conn, "rule").orEmpty(),
                rulePayload = str(conn, "rulePayload").orEmpty(),
                chains = ArrayList(chains),
                uploadBytes = long(conn, "upload") ?: 0L,
                downloadBytes = long(conn, "download") ?: 0L,
                startMs = str(conn, "start")?.let(::parseIsoTime) ?: 0L,
                uid = meta?.let { long(it, "uid") }
                    ?.takeIf { it in 1..Int.MAX_VALUE.toLong() }?.toInt() ?: 0,
                process = meta?.let { str(it, "process") }.orEmpty(),
                processPath = meta?.let { str(it, "processPath") }.orEmpty(),
                sniffHost = metaSniffHost,
            )
        }
        /**
         * A snapshot's memory field also refreshes the shared cache, so memoryInuse can skip its
         * own request for five seconds after a snapshot.
         */
        val memory = long(obj, "memory")?.also {
            if (it >= 0) {
                cachedMemoryInuse = it
                cachedMemoryUpdatedAtMs = System.currentTimeMillis()
            }
        }
        /**
         * Missing totals become 0, while a missing memory field stays null.
         */
        return ConnectionsSnapshot(list,
            uploadTotal = long(obj, "uploadTotal") ?: 0L,
            downloadTotal = long(obj, "downloadTotal") ?: 0L,
            memory = memory,
        )
    }

    /**
     * Returns the text of any primitive, so numbers and booleans come back as strings (443 gives
     * "443"). A missing key, JSON null or a non-primitive gives null.
     */
    fun str(obj: JsonObject, key: String): String? =
        (obj[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    /**
     * Blank text gives 0. Text with an offset is parsed directly. Otherwise the part from the
     * first '.' is dropped and the rest is read as local time in the system zone. Anything still
     * unparseable gives 0.
     */
    private fun parseIsoTime(value: String): Long {
        if (value.isBlank()) return 0L
        return try {
            OffsetDateTime.parse(value).toInstant().toEpochMilli()
        } catch (_: Exception) {
            try {
                // When there is no '.', substringBefore returns the whole string, so text without
                // a fraction is parsed unchanged.
                LocalDateTime.parse(value.substringBefore('.', value))
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli()
            } catch (_: Exception) { 0L }
        }
    }

    data class ApiProxy(
        val name: String,
        val type: String,
        val udp: Boolean,
        val alive: Boolean,
        val now: String,
        val history: ArrayList<String>,
    )

    data class ApiProvider(
        val name: String,
        val vehicleType: String,
        val updatedAtMs: Long,
        val itemCount: Int,
    )

    /**
     * The providers object is keyed by provider name, but the name is read from each value.
     * Non-object values, values without a name and "Compatible" providers are skipped. itemCount
     * comes from the caller-supplied proxyCount.
     */
    fun parseProviders(
        obj: JsonObject,
        proxyCount: (JsonObject) -> Int,
    ): List<ApiProvider> {
        val providers = obj["providers"] as? JsonObject ?: return emptyList()
        return providers.values.mapNotNull { value ->
            val provider = value as? JsonObject ?: return@mapNotNull null
            val name = str(provider, "name") ?: return@mapNotNull null
            val vehicleType = str(provider, "vehicleType").orEmpty()
            if (vehicleType == "Compatible") return@mapNotNull null
            ApiProvider(
                itemCount = proxyCount(provider),
                updatedAtMs = str(provider, "updatedAt")?.let(::parseIsoTime) ?: 0L,
                name = name,
                vehicleType = vehicleType,
            )
        }
    }

    /**
     * PATCH /configs with arbitrary values (bool/int/String/JsonElement).
     * Returns true on 2xx.
     */
    fun patchConfigs(entries: Map<String, Any?>): Boolean {
        // Values are converted before executeWrite runs, so an exception from the conversion
        // reaches the caller of patchConfigs uncaught.
        val obj = kotlinx.serialization.json.JsonObject(
            entries.mapValues { (_, v) -> anyValueToJsonElement(v) },
        )
        // The Result collapses to a Boolean, so failure details survive only in the logs written
        // by executeWrite.
        return executeWrite("patchConfigs") {
            requestBuilder("configs")
                .method("PATCH", json.encodeToString(JsonObject.serializer(), obj).toRequestBody(jsonBody))
                .build()
        }.isSuccess
    }

    /** Triggers a provider update on the provider-update client; failures are logged and returned. */
    fun updateProviderResult(type: String, name: String): Result<Unit> =
        executeWrite("updateProvider($type/$name)", providerUpdateClient) {
            // Sends PUT with an empty body. type and name go in as separate encoded segments.
            requestBuilder("providers", type, name)
                .method("PUT", RequestBody.EMPTY)
                .build()
        }

    /** Cumulative traffic the core reports with its connections. */
    data class TrafficSnapshot(val uploadTotal: Long = 0L, val downloadTotal: Long = 0L)

    /** DELETE /connections/{id}: closes one connection in the core. */
    fun deleteConnection(id: String): Request =
        requestBuilder("connections", id).method("DELETE", RequestBody.EMPTY).build()

    /** One GET /connections; null when the controller is unavailable. */
    fun fetchConnectionsSnapshot(): ConnectionsSnapshot? = getJson("connections")?.let(::parseConnections)

    /**
     * Opens the /connections stream: every message is a full snapshot, applied to
     * RequestRepository while [listener]'s generation is current. A close or failure marks the
     * socket terminated so the stream supervisor can reconnect or fall back to polling. Null when
     * the controller is not configured.
     */
    fun openConnectionsWebSocket(listener: RequestRepository.ConnectionsSocketListener): WebSocket? {
        if (!ApiController.isReady()) return null
        val request = requestBuilder("connections").build()
        return wsClient.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val obj = runCatching { json.decodeFromString<JsonElement>(text) as? JsonObject }.getOrNull() ?: return
                listener.failureCounter.set(0)
                RequestRepository.applySocketSnapshot(listener.generation, parseConnections(obj))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                listener.markSocketTerminated(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener.markSocketTerminated(webSocket)
            }
        })
    }

    /** The first line with content in [input], read up to 64 KiB; null when there is none. */
    fun readFirstNonBlankLineCapped(input: InputStream): String? {
        val line = java.io.ByteArrayOutputStream()
        var read = 0
        while (read < 65_536) {
            val c = input.read()
            if (c < 0) break
            read++
            if (c == '\n'.code) {
                val text = line.toString(Charsets.UTF_8).trim()
                if (text.isNotEmpty()) return text
                line.reset()
            } else {
                line.write(c)
            }
        }
        return line.toString(Charsets.UTF_8).trim().ifEmpty { null }
    }

    /** Kotlin value (Boolean, Number, String, JsonElement, Map, Collection, null) as JSON. */
    fun anyValueToJsonElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is String -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to anyValueToJsonElement(v) })
        is Collection<*> -> JsonArray(value.map(::anyValueToJsonElement))
        else -> JsonPrimitive(value.toString())
    }

    private fun providers(kind: String, count: (JsonObject) -> Int): Result<Map<String, ApiProvider>> {
        val obj = getJson("providers", kind) ?: return Result.failure(java.io.IOException("providers/$kind unavailable"))
        return Result.success(parseProviders(obj, count).associateBy { it.name })
    }

    /** GET /providers/proxies, by provider name, with each provider's node count. */
    fun getProxyProviders(): Result<Map<String, ApiProvider>> =
        providers("proxies") { (it["proxies"] as? JsonArray)?.size ?: 0 }

    /** GET /providers/rules, by provider name, with each provider's rule count. */
    fun getRuleProviders(): Result<Map<String, ApiProvider>> =
        providers("rules") { long(it, "ruleCount")?.toInt() ?: 0 }
}
