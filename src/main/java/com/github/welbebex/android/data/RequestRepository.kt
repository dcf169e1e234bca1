/*
 * Keeps a list of request records built from the core's live connections and publishes it, plus an
 * active-connection count, as state flows. Data arrives either over a connections WebSocket or by
 * polling snapshots, and both paths feed applySnapshot, which merges under recordsLock and asks
 * the throttled publisher to push the new list. Transport state lives under transportLock and is
 * tagged with a generation number: stopPolling bumps it, so every loop, socket and listener from
 * an older generation sees itself as inactive and stops. The stream supervisor falls back to the
 * poll loop after repeated socket failures, and the poll loop periodically tries to hand control
 * back to a new supervisor.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.content.pm.PackageManager
import android.system.OsConstants
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.WebSocket

object RequestRepository {
    /**
     * Guards recordMap and every write to currentRecordsSnapshot, so the merge and the rebuilt
     * list always change together.
     */
    private val recordsLock = Any()
    private val nextId = AtomicLong(1L)

    /**
     * Written only under recordsLock but read without it by the publisher lambda and
     * closeConnectionOnIo, hence volatile.
     */
    @Volatile
    private var currentRecordsSnapshot: List<RequestRecord> = emptyList()

    private val _recordsFlow = MutableStateFlow(currentRecordsSnapshot)
    val recordsFlow: StateFlow<List<RequestRecord>> = _recordsFlow.asStateFlow()

    private val _activeCountFlow = MutableStateFlow(0)
    val activeCountFlow: StateFlow<Int> = _activeCountFlow.asStateFlow()

    /**
     * Keyed by connection id and kept in insertion order, which the reversed list built from it
     * relies on.
     */
    private val recordMap = LinkedHashMap<String, RequestRecord>(500)

    private val _transportModeFlow = MutableStateFlow("polling")

    /**
     * The lambda only copies the latest snapshot into recordsFlow; applySnapshot and
     * closeConnectionOnIo call publisher.request() instead of writing the flow themselves.
     */
    private val publisher = ThrottledPublisher(_recordsFlow.subscriptionCount) {
        _recordsFlow.value = currentRecordsSnapshot
    }

    @Volatile
    private var appContext: Context? = null

    @Volatile
    var uidResolver: ((protocol: Int?, sourceEndpoint: String, destinationEndpoint: String?) -> Int)? = null

    // ── Streaming state (guarded by transportLock) ─────────────────────────────
    private val transportLock = Any()

    /**
     * Starts out true, so until it is cleared no generation counts as active and every loop or
     * open attempt returns at once.
     */
    @Volatile
    private var streamStopped: Boolean = true

    private val wsFailureCounter = AtomicInteger(0)

    /**
     * Bumped by stopPolling; a loop or listener that holds an older value stops acting on shared
     * state.
     */
    @Volatile
    private var streamGeneration: Long = 0L

    @Volatile
    private var streamJob: Job? = null

    @Volatile
    private var pollJob: Job? = null

    @Volatile
    private var activeSocket: WebSocket? = null

    @Volatile
    private var activeListener: ConnectionsSocketListener? = null

    // ── UID cache (guarded by uidCacheLock) ────────────────────────────────────
    private val uidCacheLock = Any()
    private val uidLabelCache: UidLabelCache = UidLabelCache(64, 0.75f, true)

    private val webSocketFactory: (ConnectionsSocketListener) -> WebSocket? =
        { listener -> WelbebexApi.openConnectionsWebSocket(listener) }

    private val connectionsFetcher: () -> WelbebexApi.ConnectionsSnapshot? = { WelbebexApi.fetchConnectionsSnapshot() }

    /**
     * RESUMED means the UI is visible; if the lifecycle lookup throws, the poll loop treats the
     * app as backgrounded and uses the slower 5 s interval.
     */
    private val isUiInForegroundProvider: () -> Boolean = {
        try {
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        } catch (_: Exception) {
            false
        }
    }

    class ConnectionsSocketListener(
        val generation: Long,
        val failureCounter: AtomicInteger
    ) {
        /**
         * Clears the shared socket and listener only when they still belong to this listener, so a
         * late close from an old socket cannot detach a newer one. Completing closedSignal wakes a
         * supervisor waiting on this connection.
         */
        fun markSocketTerminated(socketToCancel: WebSocket) {
            synchronized(transportLock) {
                terminated = true
                if (activeSocket === socketToCancel || activeSocket === attachedSocket) {
                    activeSocket = null
                }
                if (activeListener === this) {
                    activeListener = null
                }
            }
            closedSignal.complete(Unit)
        }

        @Volatile
        var attachedSocket: WebSocket? = null

        @Volatile
        var terminated: Boolean = false

        val closedSignal: CompletableDeferred<Unit> = CompletableDeferred()
    }

    private fun log(message: String) {
        LogRepository.addLog("info", message, false)
    }

    private fun launchOnIo(
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(Dispatchers.IO, block = block)

    /**
     * Both checks are needed: stopPolling sets streamStopped and also moves the generation on, so
     * stale work is rejected either way.
     */
    private fun isGenerationActive(generation: Long): Boolean =
        !streamStopped && streamGeneration == generation

    /**
     * Works in two locked phases with the socket factory called between them, so transportLock is
     * not held while the socket is created. Returns true only when the new socket became the
     * active one.
     */
    internal fun openWebSocket(generation: Long, failureCounter: AtomicInteger): Boolean {
        val listener = synchronized(transportLock) {
            // Rejected before any socket is created if the generation was stopped.
            if (!isGenerationActive(generation)) return false
            ConnectionsSocketListener(generation = generation, failureCounter = failureCounter)
        }
        val createdSocket = try {
            webSocketFactory(listener)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        } ?: return false
        val socketToCancel: WebSocket?
        val installed = synchronized(transportLock) {
            listener.attachedSocket = createdSocket
            // The generation ended while the socket was being opened, so the new socket is
            // cancelled instead of installed.
            if (!isGenerationActive(generation)) {
                socketToCancel = createdSocket
                return@synchronized false
            }
            // The listener was already terminated before this install step ran, so the dead socket
            // is not installed and nothing needs cancelling.
            if (listener.terminated) {
                if (activeSocket === createdSocket) {
                    activeSocket = null
                }
                socketToCancel = null
                return@synchronized false
            }

            // An older socket is replaced and cancelled after the lock is released, and its
            // listener is completed so a supervisor awaiting it wakes up.
            val previousSocket = activeSocket.takeIf { it !== createdSocket }
            val previousListener = activeListener
            if (previousListener != null && previousListener !== listener) {
                previousListener.closedSignal.complete(Unit)
            }
            socketToCancel = previousSocket
            activeSocket = createdSocket
            activeListener = listener
            _transportModeFlow.value = "websocket"
            true
        }
        // Cancelled outside the lock; a failure to cancel is ignored because the socket is already
        // detached.
        socketToCancel?.let {
            try {
                it.cancel()
            } catch (_: Exception) {
            }
        }
        return installed
    }

    /**
     * Detaches the current socket and listener, then starts a poll loop unless one is already
     * running. The cause is logged only when the mode was really "websocket", so repeated calls
     * while already polling stay silent.
     */
    private fun degradeToPolling(scope: CoroutineScope, cause: String, generation: Long) {
        val wasWebSocketActive: Boolean
        val closedSocket: WebSocket?
        val closedListener: ConnectionsSocketListener?
        synchronized(transportLock) {
            if (!isGenerationActive(generation)) return
            wasWebSocketActive = _transportModeFlow.value == "websocket"
            _transportModeFlow.value = "polling"
            closedSocket = activeSocket
            activeSocket = null
            closedListener = activeListener
            activeListener = null
            if (isGenerationActive(generation) && (pollJob?.isActive != true)) {
                pollJob = launchOnIo(scope) { runPollLoop(scope, generation) }
            }
        }
        closedListener?.closedSignal?.complete(Unit)
        closedSocket?.let { oldSocket ->
            try {
                oldSocket.cancel()
            } catch (_: Exception) {
            }
        }
        if (wasWebSocketActive) {
            log("连接流降级为轮询模式: $cause")
        }
    }

    /**
     * Moving the generation on under the lock makes every running loop, listener and in-flight
     * open see itself as stale. Jobs and the socket are cancelled after the lock is released, and
     * the failure counter is reset for the next start.
     */
    fun stopPolling() {
        val stoppedStreamJob: Job?
        val closedSocket: WebSocket?
        val closedListener: ConnectionsSocketListener?
        val stoppedPollJob: Job?
        synchronized(transportLock) {
            streamStopped = true
            streamGeneration += 1L
            stoppedStreamJob = streamJob
            streamJob = null
            closedSocket = activeSocket
            activeSocket = null
            closedListener = activeListener
            activeListener = null
            stoppedPollJob = pollJob
            pollJob = null
            _transportModeFlow.value = "polling"
            wsFailureCounter.set(0)
        }
        closedListener?.closedSignal?.complete(Unit)
        stoppedStreamJob?.cancel()
        closedSocket?.let { oldSocket ->
            try {
                oldSocket.cancel()
            } catch (_: Exception) {
            }
        }
        stoppedPollJob?.cancel()
    }

    /**
     * Each pass waits 1 s in the foreground or 5 s in the background, skips the pass while the
     * screen is off, fetches a snapshot and applies it. WebSocket retries back off as 30 s shifted
     * left by the attempt count and are capped at 300 s: attempt 0 gives 30 s, 1 gives 60 s, 2
     * gives 120 s, 3 gives 240 s, and 4 or more gives 300 s.
     */
    private suspend fun runPollLoop(scope: CoroutineScope, generation: Long) {
        var wsAttempt = 0
        var consecutiveFailures = 0
        var nextWsRetryAtMs =
            System.currentTimeMillis() + (30_000L shl wsAttempt.coerceIn(0, 10)).coerceAtMost(300_000L)
        while (coroutineContext.isActive && isGenerationActive(generation)) {
            delay(if (isUiInForegroundProvider()) 1000L else 5000L)
            if (!isGenerationActive(generation) || LogRepository.isScreenOff) continue
            val snapshot = try {
                connectionsFetcher()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            // Rechecked after the fetch so a snapshot from a stopped generation is never applied.
            if (!isGenerationActive(generation)) return
            if (snapshot == null) {
                consecutiveFailures++
                if (consecutiveFailures == 5) {
                    LogRepository.addLog("warning", "连续 5 次无法连接内核控制器，请求记录可能已停止更新", false)
                }
                continue
            }
            applySnapshot(snapshot)
            // Periodically try to switch back from polling to the WebSocket stream.
            if (System.currentTimeMillis() >= nextWsRetryAtMs) {
                // A fresh counter is used so the new session gets its own three-failure budget.
                val sessionFailures = AtomicInteger(0)
                val upgraded = openWebSocket(generation, sessionFailures) && run {
                    val launched = synchronized(transportLock) {
                        if (isGenerationActive(generation) && activeSocket != null) {
                            // pollJob is cleared and the supervisor is started in the same locked
                            // step, so degradeToPolling never sees both loops as running. The
                            // supervisor gets alreadyConnected = true because the socket is
                            // already open.
                            pollJob = null
                            streamJob = launchOnIo(scope) {
                                runStreamSupervisor(scope, generation, sessionFailures, true)
                            }
                            true
                        } else {
                            false
                        }
                    }
                    if (launched) {
                        log("连接流已从轮询模式恢复为 WebSocket 实时流")
                    }
                    launched
                }
                // Returning ends this poll loop; the supervisor now owns the transport.
                if (upgraded) return
                wsAttempt++
                nextWsRetryAtMs =
                    System.currentTimeMillis() + (30_000L shl wsAttempt.coerceIn(0, 10)).coerceAtMost(300_000L)
            }
            consecutiveFailures = 0
        }
    }

    /**
     * Alternates between opening a socket and awaiting its close signal. Open failures and
     * closures both count against sessionFailures, and three of them degrade to polling. Backoff
     * between tries is 1 s shifted by the attempt count with a 30 s cap, so 1 s, 2 s, 4 s and so
     * on.
     */
    private suspend fun runStreamSupervisor(
        scope: CoroutineScope,
        generation: Long,
        sessionFailures: AtomicInteger,
        alreadyConnected: Boolean
    ) {
        var attempt = 0
        var skipOpen = alreadyConnected
        while (true) {
            if (!coroutineContext.isActive || !isGenerationActive(generation)) return
            if (!skipOpen && !openWebSocket(generation, sessionFailures)) {
                if (!isGenerationActive(generation)) return
                val failures = sessionFailures.incrementAndGet()
                // Open failures also stop at the third attempt: attempt 0 fails and waits 1 s,
                // attempt 1 fails and waits 2 s, then attempt 2 fails, attempt + 1 reaches 3, and
                // the loop degrades.
                if (failures >= 3 || attempt + 1 >= 3) {
                    degradeToPolling(scope, "websocket unavailable ($failures failures)", generation)
                    return
                }
                delay((1000L shl attempt.coerceIn(0, 30)).coerceAtMost(30_000L))
                attempt++
                continue
            }
            skipOpen = false
            // Suspend until the active socket reports that it has closed.
            val closedSignal = synchronized(transportLock) {
                // A null result means the socket was already dropped or replaced; the await is
                // then skipped and the drop counts as one failure right away.
                if (activeSocket != null && isGenerationActive(generation)) activeListener?.closedSignal else null
            }
            closedSignal?.await()
            if (!coroutineContext.isActive || !isGenerationActive(generation)) return
            val failures = sessionFailures.incrementAndGet()
            if (failures >= 3) {
                degradeToPolling(scope, "websocket failed $failures times", generation)
                return
            }
            delay((1000L shl attempt.coerceIn(0, 30)).coerceAtMost(30_000L))
            attempt++
        }
    }

    /**
     * Enrichment runs outside recordsLock so package manager and UID lookups do not block readers,
     * and only for ids not yet in recordMap. The locked merge then closes records whose ids are
     * missing from the snapshot, upserts each connection, recounts active records and, only if
     * something changed, rebuilds the list with the most recently inserted record first.
     */
    internal fun applySnapshot(snapshot: WelbebexApi.ConnectionsSnapshot) {
        val connections = snapshot.connections
        val enrichments: Map<String, Pair<String?, String?>> = if (connections.isEmpty()) {
            emptyMap()
        } else {
            val needEnrich = synchronized(recordsLock) {
                connections.filter { !recordMap.containsKey(it.id) }
            }
            if (needEnrich.isEmpty()) {
                emptyMap()
            } else {
                HashMap<String, Pair<String?, String?>>(needEnrich.size).apply {
                    for (connection in needEnrich) {
                        put(connection.id, enrichConnection(connection, uidResolver, appContext, uidCacheLock, uidLabelCache))
                    }
                }
            }
        }
        val nowMs = System.currentTimeMillis()
        val (activeCount, changed) = synchronized(recordsLock) {
            val liveIds = HashSet<String>(snapshot.connections.size)
            for (conn in snapshot.connections) {
                liveIds.add(conn.id)
            }
            val closed = closeMissingRecordsLocked(recordMap, liveIds, nowMs)

            var merged = closed
            for (connection in snapshot.connections) {
                val updated = upsertRecordLocked(recordMap, nextId, connection, enrichments, nowMs)
                merged = merged || updated
            }

            val count = recordMap.values.count { it.isActive }
            if (merged) {
                val newList = ArrayList<RequestRecord>(recordMap.size)
                for (i in recordMap.values.indices.reversed()) {
                    newList.add(recordMap.values.elementAt(i))
                }
                currentRecordsSnapshot = newList
            }
            Pair(count, merged)
        }
        // The count flow is written only when the value differs, while the list is published only
        // when the merge reported a change.
        if (_activeCountFlow.value != activeCount) {
            _activeCountFlow.value = activeCount
        }
        if (changed) {
            publisher.request()
        }
    }

    // Resolves the display label and package name of the app that owns a connection.
    private fun enrichConnection(
        connection: WelbebexApi.ApiConnection,
        resolver: ((Int?, String, String?) -> Int)?,
        context: Context?,
        lock: Any,
        cache: UidLabelCache
    ): Pair<String?, String?> {
        // Sources are tried in order: a positive UID reported with the connection, then the
        // process name, then the resolver lookup by endpoints. An empty label with a null package
        // is returned when none of them applies.
        val process = connection.process
        val uid = connection.uid.takeIf { it > 0 }
        if (uid != null) {
            val resolved = resolveUidWithCache(uid, context, lock, cache)
            // The UID lookup found no package, so the process name is used as the label, with
            // processPath as the package only if it contains a dot.
            if (resolved.second == null && process.isNotBlank()) {
                return Pair(process, connection.processPath.takeIf { it.contains('.') })
            }
            return resolved
        }
        if (process.isNotBlank()) {
            // A value counts as a package name only if it contains a dot; otherwise no label
            // lookup is attempted and the process name is kept as the label.
            val packageName = connection.processPath.takeIf { it.contains('.') }
                ?: process.takeIf { it.contains('.') }
            val label = if (context != null && packageName != null && packageName.isNotBlank()) {
                try {
                    val packageManager: PackageManager = context.packageManager
                    packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
                } catch (_: Exception) {
                    null
                }
            } else {
                null
            }
            return Pair(label ?: process, packageName)
        }
        if (resolver == null) {
            return Pair("", null)
        }
        // Falls back to the protocol numbers 17 and 6 when the constant reads 0.
        val protocol = if (connection.network.equals("UDP", ignoreCase = true)) {
            OsConstants.IPPROTO_UDP.takeIf { it != 0 } ?: 17
        } else {
            OsConstants.IPPROTO_TCP.takeIf { it != 0 } ?: 6
        }
        val resolvedUid = try {
            resolver(
                protocol,
                formatHostPortForLookup(connection.sourcePort, connection.sourceIp),
                formatHostPortForLookup(connection.destinationPort, connection.destinationIp.ifBlank { connection.host })
            )
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            0
        }
        // A UID of zero or less, including 0 from a resolver exception, yields no label.
        return if (resolvedUid <= 0) {
            Pair("", null)
        } else {
            resolveUidWithCache(resolvedUid, context, lock, cache)
        }
    }

    /**
     * Looks up the core connection id from the published snapshot and closes it on the core. On
     * success it marks the local record inactive without waiting for the next snapshot. The
     * duration runs to lastSeenMs when that is set, so a timestamp of 2000 and a lastSeenMs of
     * 5000 give 3000 ms; it is clamped at zero.
     */
    suspend fun closeConnectionOnIo(id: Long): Boolean = withContext(Dispatchers.IO) {
        val connectionId = currentRecordsSnapshot.firstOrNull { it.id == id }?.connectionId
        val closed = if (connectionId != null) {
            WelbebexApi.executeWrite("closeConnection($connectionId)") {
                WelbebexApi.deleteConnection(connectionId)
            }.isSuccess
        } else {
            false
        }
        if (closed) {
            var activeCount = 0
            val updated = synchronized(recordsLock) {
                val record = recordMap.values.firstOrNull { it.id == id }
                val recordConnectionId = record?.connectionId
                // Skips records that are already inactive, so a snapshot that closed the record
                // first is not overwritten or published twice.
                if (record != null && recordConnectionId != null && record.isActive) {
                    val endMs = record.lastSeenMs.takeIf { it > 0L } ?: System.currentTimeMillis()
                    recordMap[recordConnectionId] = record.copy(
                        isActive = false,
                        durationMs = (endMs - record.timestamp).coerceAtLeast(0L)
                    )
                    // Assigning an existing key keeps its place in recordMap, so the reversed list
                    // keeps the same order applySnapshot produces.
                    currentRecordsSnapshot = recordMap.values.reversed()
                    activeCount = recordMap.values.count { it.isActive }
                    true
                } else {
                    false
                }
            }
            if (updated) {
                _activeCountFlow.value = activeCount
                publisher.request()
            }
        }
        closed
    }

    /**
     * Starts following the core's connections for the app's lifetime: a new generation whose
     * supervisor opens the WebSocket stream and falls back to polling. [context] resolves app
     * labels; a running stream is stopped first.
     */
    fun startPolling(context: Context, scope: CoroutineScope) {
        stopPolling()
        appContext = context.applicationContext ?: context
        synchronized(transportLock) {
            streamStopped = false
            val generation = streamGeneration
            streamJob = launchOnIo(scope) { runStreamSupervisor(scope, generation, AtomicInteger(0), false) }
        }
    }

    /** Applies a snapshot that arrived on a socket of [generation], unless that generation was stopped. */
    internal fun applySocketSnapshot(generation: Long, snapshot: WelbebexApi.ConnectionsSnapshot) {
        if (isGenerationActive(generation)) applySnapshot(snapshot)
    }

    /** Drops every closed record; active ones stay. */
    fun clearClosed() {
        synchronized(recordsLock) {
            val iterator = recordMap.entries.iterator()
            while (iterator.hasNext()) {
                if (!iterator.next().value.isActive) iterator.remove()
            }
            currentRecordsSnapshot = recordMap.values.reversed()
        }
        publisher.publishNow()
    }

    /** Drops every record; the core's connections reappear with its next snapshot. */
    fun clearAll() {
        synchronized(recordsLock) {
            recordMap.clear()
            currentRecordsSnapshot = emptyList()
        }
        _activeCountFlow.value = 0
        publisher.publishNow()
    }

    /** Most records kept; the oldest closed ones go first. */
    private const val MAX_RECORDS = 500

    /**
     * Marks active records whose connection is gone from [liveIds] as closed (their duration runs
     * to their last sighting) and trims the oldest closed records beyond MAX_RECORDS. True when
     * anything changed.
     */
    private fun closeMissingRecordsLocked(records: LinkedHashMap<String, RequestRecord>, liveIds: Set<String>, nowMs: Long): Boolean {
        var changed = false
        for (entry in records.entries) {
            val record = entry.value
            if (record.isActive && record.connectionId !in liveIds) {
                val endMs = record.lastSeenMs.takeIf { it > 0L } ?: nowMs
                entry.setValue(record.copy(isActive = false, durationMs = (endMs - record.timestamp).coerceAtLeast(0L)))
                changed = true
            }
        }
        val iterator = records.entries.iterator()
        while (records.size > MAX_RECORDS && iterator.hasNext()) {
            if (!iterator.next().value.isActive) {
                iterator.remove()
                changed = true
            }
        }
        return changed
    }

    /**
     * Adds a record for a new connection (labelled from [enrichments]) or refreshes the traffic,
     * rule and chain of a known one. True when the stored record changed.
     */
    private fun upsertRecordLocked(
        records: LinkedHashMap<String, RequestRecord>,
        ids: AtomicLong,
        connection: WelbebexApi.ApiConnection,
        enrichments: Map<String, Pair<String?, String?>>,
        nowMs: Long,
    ): Boolean {
        val existing = records[connection.id]
        val startMs = connection.startMs.takeIf { it > 0L } ?: existing?.timestamp ?: nowMs
        val record = RequestRecord(
            id = existing?.id ?: ids.getAndIncrement(),
            connectionId = connection.id,
            host = connection.host,
            destinationIp = connection.destinationIp,
            destinationPort = connection.destinationPort,
            network = connection.network,
            sourceApp = existing?.sourceApp ?: enrichments[connection.id]?.first.orEmpty(),
            packageName = existing?.packageName ?: enrichments[connection.id]?.second,
            rule = connection.rule,
            rulePayload = connection.rulePayload,
            outbound = connection.chains.firstOrNull().orEmpty(),
            chain = connection.chains,
            uploadBytes = connection.uploadBytes,
            downloadBytes = connection.downloadBytes,
            isActive = true,
            timestamp = startMs,
            durationMs = (nowMs - startMs).coerceAtLeast(0L),
            lastSeenMs = nowMs,
        )
        val unchanged = existing != null && existing.isActive && existing.uploadBytes == record.uploadBytes &&
            existing.downloadBytes == record.downloadBytes && existing.chain == record.chain && existing.rule == record.rule
        records[connection.id] = record
        return !unchanged
    }

    /** Label and package of the app owning [uid], from the cache or the package manager. */
    private fun resolveUidWithCache(uid: Int, context: Context?, lock: Any, cache: UidLabelCache): Pair<String?, String?> {
        synchronized(lock) { cache[uid] }?.let { return it }
        val packageManager = context?.packageManager ?: return Pair("", null)
        val packageName = runCatching { packageManager.getPackagesForUid(uid)?.firstOrNull() }.getOrNull()
        val label = packageName?.let { name ->
            runCatching { packageManager.getApplicationLabel(packageManager.getApplicationInfo(name, 0)).toString() }.getOrNull()
        }
        val resolved = Pair(label ?: packageName ?: "", packageName)
        synchronized(lock) { cache[uid] = resolved }
        return resolved
    }

    /** "ip:port", with brackets around an IPv6 address. */
    private fun formatHostPortForLookup(port: Int, ip: String): String =
        if (ip.contains(':')) "[$ip]:$port" else "$ip:$port"
}

/** Least-recently-used cache of app label and package by uid, bounded at MAX_ENTRIES. */
internal class UidLabelCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<Int, Pair<String?, String?>>(initialCapacity, loadFactor, accessOrder) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Pair<String?, String?>>?): Boolean = size > MAX_ENTRIES

    private companion object {
        const val MAX_ENTRIES = 256
    }
}
