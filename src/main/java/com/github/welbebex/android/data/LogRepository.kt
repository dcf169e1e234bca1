/*
 * Holds the in-app log: core log lines (ClashCoreLogcat) and the app's own warnings. Entries are
 * appended under logLock into a bounded list; the Logs screen collects logsFlow, which a
 * ThrottledPublisher refreshes at most every 400 ms while someone is subscribed.
 */
package com.github.welbebex.android.data

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/** One log line; [level] is the core's level name (debug, info, warning, error). */
data class LogEntry(
    val id: Long,
    val timestamp: Long,
    val level: String,
    val message: String,
)

object LogRepository {
    /** Oldest entries are dropped beyond this many. */
    private const val MAX_ENTRIES = 2000

    /** Set while the screen is off; the core log sink then keeps only warnings and errors. */
    @Volatile
    var isScreenOff: Boolean = false

    /** Lenient parser for the core's JSON log lines. */
    val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Local date-time with milliseconds, used for log export and diagnostics. */
    val diagnosticTimestampFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault())

    val logLock = Any()
    internal val logList = ArrayList<LogEntry>()
    internal val _logsFlow = MutableStateFlow<List<LogEntry>>(emptyList())
    val logsFlow: StateFlow<List<LogEntry>> = _logsFlow.asStateFlow()

    private val nextId = AtomicLong()
    private val publisher = ThrottledPublisher(_logsFlow.subscriptionCount) {
        // The list is copied under the lock so the flow gets a snapshot later edits cannot change.
        _logsFlow.value = synchronized(logLock) { logList.toList() }
    }

    /**
     * Appends one entry. [immediate] publishes the new list at once instead of within the
     * throttle window.
     */
    fun addLog(level: String, message: String, immediate: Boolean) {
        val entry = LogEntry(nextId.incrementAndGet(), System.currentTimeMillis(), level, message)
        synchronized(logLock) {
            logList.add(entry)
            if (logList.size > MAX_ENTRIES) logList.subList(0, logList.size - MAX_ENTRIES).clear()
        }
        if (immediate) publisher.publishNow() else publisher.request()
    }

    fun clear() {
        synchronized(logLock) { logList.clear() }
        publisher.publishNow()
    }
}
