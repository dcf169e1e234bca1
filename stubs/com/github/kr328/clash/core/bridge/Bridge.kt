/*
 * Stand-in for the native proxy core's JNI entry points (the real core is a native library that
 * no registry serves). It loads the YAML profile it is given (LoadedConfig), serves the profile's
 * external controller while loaded (ControllerServer), remembers selections, and measures delays by
 * TCP connects. It moves no traffic: its counters only count the bytes the stand-in itself
 * exchanged (provider downloads), its connection list holds only its own open sockets, and its
 * log lines tell what it did. The app reaches it through ClashCore; the VPN service reads its
 * traffic counters and hands it the TUN callback.
 */
package com.github.kr328.clash.core.bridge

import com.github.kr328.clash.core.model.ProxyGroup
import java.io.File
import java.net.Socket
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request

object Bridge {
    /** Bytes sent and received since the core was initialised. */
    internal val upTotal = AtomicLong()
    internal val downTotal = AtomicLong()

    /** Totals and time of the previous [nativeQueryTrafficNow] call, to turn them into a rate. */
    private var lastUp = 0L
    private var lastDown = 0L
    private var lastSampleAtMs = 0L

    /** True while the app asked the core to pause its background work (screen off). */
    @Volatile
    internal var suspended = false

    /** The core's working directory (geo databases, provider files); set by [nativeInit]. */
    @Volatile
    internal var home: File? = null

    @Volatile
    private var versionName = ""

    /** The profile loaded by the last successful [nativeLoad], and the file it came from. */
    @Volatile
    internal var config: LoadedConfig? = null

    @Volatile
    private var loadedPath: String? = null

    @Volatile
    private var controller: ControllerServer? = null

    @Volatile
    private var logcat: LogcatInterface? = null

    @Volatile
    private var tun: TunInterface? = null

    /** The stand-in's own open sockets (delay tests), by id, for /connections. */
    internal val connections = ConcurrentHashMap<String, OpenConnection>()

    private val loadLock = Any()

    private val worker = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "core-stand-in").apply { isDaemon = true }
    }

    private val httpClient by lazy {
        OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS)
            // The upload counter takes each request's line and headers as they go out (provider
            // downloads send no body); updateProvider counts the bodies it receives.
            .addNetworkInterceptor { chain ->
                val request = chain.request()
                val target = request.url.encodedPath + (request.url.encodedQuery?.let { "?$it" } ?: "")
                upTotal.addAndGet("${request.method} $target HTTP/1.1\r\n\r\n".length + request.headers.byteCount())
                chain.proceed(request)
            }
            .build()
    }

    class OpenConnection internal constructor(
        val id: String,
        val host: String,
        val port: Int,
        val chains: List<String>,
        val startMs: Long,
        internal val socket: Socket,
    )

    /** Prepares the core: [home] is its working directory, [versionName] the app's version. */
    fun nativeInit(home: String, versionName: String) {
        this.home = File(home).apply { mkdirs() }
        this.versionName = versionName
    }

    /** The core's version text, as /version also reports it. */
    fun nativeCoreVersion(): String = "stand-in-1.0"

    /**
     * Loads the profile at [path] on a core thread. [completable] completes with null once the
     * profile runs and its `external-controller` (if any) listens with its `secret`, or
     * exceptionally with a [ClashException] that says why not: a YAML or profile error, or a
     * controller address that cannot be bound ("bind: address already in use"). A failed load
     * leaves the previous profile running.
     */
    fun nativeLoad(completable: CompletableDeferred<String?>, path: String) {
        worker.execute {
            try {
                synchronized(loadLock) {
                    val file = File(path)
                    val next = LoadedConfig.parse(file.readText(), home ?: file.absoluteFile.parentFile)
                    val previous = config
                    // A reload of the same profile keeps what the core was told; a new one starts fresh.
                    if (previous != null && loadedPath == file.absolutePath) previous.carryInto(next)
                    val address = next.controller
                    val server = if (address == controller?.address && next.secret == controller?.secret) {
                        controller
                    } else {
                        controller?.close()
                        controller = null
                        address?.let { ControllerServer(it, next.secret) }
                    }
                    controller = server
                    config = next
                    loadedPath = file.absolutePath
                    log("info", "loaded ${file.name}: ${next.nodes.size} proxies, ${next.groups.size} groups, ${next.rules.size} rules, mode ${next.mode}")
                    server?.let { log("info", "external controller listening at ${it.address}") }
                    next.providers.values.filter { it.vehicle == "http" && it.file?.isFile == false }.forEach { provider ->
                        worker.execute { runCatching { updateProvider(provider.kind, provider.name) } }
                    }
                }
                completable.complete(null)
            } catch (e: Throwable) {
                val error = e as? ClashException ?: ClashException(e.message ?: e.javaClass.simpleName, e)
                log("error", "load $path failed: ${error.message}")
                completable.completeExceptionally(error)
            }
        }
    }

    /** Stops the controller and drops the profile; the core is back to its state after [nativeInit]. */
    fun nativeUnload() {
        synchronized(loadLock) {
            controller?.close()
            controller = null
            config = null
            loadedPath = null
            connections.values.forEach { runCatching { it.socket.close() } }
        }
        log("info", "profile unloaded")
    }

    /** Names of the loaded profile's proxy groups, in profile order (GLOBAL only in global mode). */
    fun nativeQueryGroupNames(): List<String> = config?.groupNames().orEmpty()

    /** The group [name] with its members, their last delays and the member it routes through. */
    fun nativeQueryGroup(name: String): ProxyGroup? {
        val loaded = config ?: return null
        return loaded.groups[name]?.let(loaded::toProxyGroup)
    }

    /** Selects [proxy] in select group [group]; false when the group is not a select group or lacks it. */
    fun nativePatchSelector(group: String, proxy: String): Boolean {
        val ok = config?.select(group, proxy) == true
        log(if (ok) "info" else "warning", if (ok) "[$group] selected $proxy" else "[$group] cannot select $proxy")
        return ok
    }

    /**
     * Tests every member of [group] at once, each by a TCP connect under the group's timeout, and
     * completes [completable] with null when all have answered (delays then show in
     * [nativeQueryGroup]; a member that did not answer shows 65535). An unknown group completes it
     * exceptionally.
     */
    fun nativeHealthCheck(completable: CompletableDeferred<String?>, group: String) {
        val loaded = config
        val target = loaded?.groups?.get(group)
        if (target == null) {
            completable.completeExceptionally(ClashException("proxy group $group not found"))
            return
        }
        worker.execute {
            log("info", "[$group] health check of ${target.members.size} proxies")
            val checks = target.members.map { member -> worker.submit { loaded.measure(member, target.testUrl, target.timeoutMs) } }
            checks.forEach { runCatching { it.get() } }
            completable.complete(null)
        }
    }

    /** Tests the single node (or group) [proxy] like [nativeHealthCheck]; the result shows in the groups that hold it. */
    fun nativeHealthCheckProxy(completable: CompletableDeferred<String?>, proxy: String) {
        val loaded = config
        if (loaded == null || !loaded.isKnown(proxy)) {
            completable.completeExceptionally(ClashException("proxy $proxy not found"))
            return
        }
        worker.execute {
            loaded.measure(proxy, null, 5000)
            completable.complete(null)
        }
    }

    /** Tells the core which DNS servers the underlying network uses (comma-separated). */
    fun nativeNotifyDnsChanged(dns: String) {
        log("info", "network changed, system DNS: $dns")
    }

    /** Registers (or with null, removes) the receiver of the core's log lines. */
    fun nativeSubscribeLogcat(callback: LogcatInterface?) {
        logcat = callback
    }

    /**
     * Attaches the VPN's TUN device [fd]. The stand-in reads no packets from it; it keeps
     * [callback], through which a core protects its sockets and names connection owners.
     */
    fun nativeStartTun(fd: Int, callback: TunInterface) {
        tun = callback
        log("info", "tun attached (fd $fd); the stand-in core moves no traffic")
    }

    /** Detaches the TUN device given to [nativeStartTun]. */
    fun nativeStopTun() {
        if (tun != null) log("info", "tun detached")
        tun = null
    }

    /**
     * Bytes per second since the previous call, packed as `upload shl 32 or download` (each part
     * saturating at 32 bits). The caller polls every 1 to 3 s, so the rate is averaged over the
     * time between two calls.
     */
    @Synchronized
    fun nativeQueryTrafficNow(): Long {
        val now = System.currentTimeMillis()
        val up = upTotal.get()
        val down = downTotal.get()
        val seconds = ((now - lastSampleAtMs).coerceAtLeast(1000L)) / 1000.0
        val rate = pack(((up - lastUp) / seconds).toLong(), ((down - lastDown) / seconds).toLong())
        lastUp = up
        lastDown = down
        lastSampleAtMs = now
        return rate
    }

    /** Traffic since the core was initialised, packed like [nativeQueryTrafficNow]. */
    fun nativeQueryTrafficTotal(): Long = pack(upTotal.get(), downTotal.get())

    /**
     * Pauses (true) or resumes (false) the core's background work while the screen is off. The
     * stand-in has no periodic work, so it only records and logs the state.
     */
    fun nativeSuspend(suspend: Boolean) {
        if (suspended != suspend) log("debug", if (suspend) "suspended" else "resumed")
        suspended = suspend
    }

    /**
     * Tells whether the core's geo databases (geosite.dat, geoip.metadb) are in its home
     * directory; the core-reset flow calls it once the VPN has stopped.
     */
    fun assetsReady(): Boolean = home?.let { File(it, "geosite.dat").isFile && File(it, "geoip.metadb").isFile } == true

    /**
     * Writes a log line at [level] (debug, info, warning, error) unless the profile's log-level
     * hides it: to the registered [LogcatInterface] as {"level","message"} JSON.
     */
    internal fun log(level: String, message: String) {
        val threshold = LEVELS.indexOf(config?.logLevel ?: "info").takeIf { it >= 0 } ?: 1
        if (LEVELS.indexOf(level) < threshold) return
        logcat?.received(buildJsonObject { put("level", level); put("message", message) }.toString())
    }

    /**
     * Opens a socket to [host]:[port] for [block], listed in /connections meanwhile; an I/O
     * failure gives null.
     */
    internal fun <T> trackConnection(host: String, port: Int, chains: List<String>, block: (Socket) -> T): T? {
        val socket = Socket()
        val id = UUID.randomUUID().toString()
        connections[id] = OpenConnection(id, host, port, chains, System.currentTimeMillis(), socket)
        return try {
            block(socket)
        } catch (e: java.io.IOException) {
            null
        } finally {
            connections.remove(id)
            runCatching { socket.close() }
        }
    }

    /** Closes the stand-in connection [id], or all of them for null; false when [id] is unknown. */
    internal fun closeConnections(id: String?): Boolean {
        val targets = if (id == null) connections.values.toList() else listOfNotNull(connections[id])
        targets.forEach { runCatching { it.socket.close() } }
        return id == null || targets.isNotEmpty()
    }

    /**
     * Downloads provider [name] of [kind] ("proxies" or "rules") from its url into its path, then
     * re-reads the profile so that groups using it see the new nodes. Throws when the provider is
     * unknown, has no url or the download fails.
     */
    internal fun updateProvider(kind: String, name: String) {
        val loaded = config ?: throw ClashException("no profile loaded")
        val provider = loaded.providers["$kind/$name"] ?: throw NoSuchElementException("provider $name not found")
        val url = provider.url ?: throw ClashException("provider $name has no url")
        val call = httpClient.newCall(Request.Builder().url(url).build())
        val body = call.execute().use { response ->
            if (!response.isSuccessful) throw ClashException("provider $name: HTTP ${response.code}")
            response.body.bytes()
        }
        downTotal.addAndGet(body.size.toLong())
        provider.file?.let { file ->
            file.parentFile?.mkdirs()
            file.writeBytes(body)
        }
        synchronized(loadLock) {
            val path = loadedPath
            if (config === loaded && path != null) {
                val next = LoadedConfig.parse(File(path).readText(), home ?: File(path).absoluteFile.parentFile)
                loaded.carryInto(next)
                // What PATCH /configs changed stays, as it would in a running core.
                next.settings.putAll(loaded.settings)
                config = next
            }
        }
        log("info", "provider $name updated: ${body.size} bytes")
    }

    private val LEVELS = listOf("debug", "info", "warning", "error", "silent")

    private fun pack(up: Long, down: Long): Long =
        (up.coerceIn(0, 0xffffffffL) shl 32) or down.coerceIn(0, 0xffffffffL)
}
