/*
 * Stand-in for the native proxy core's JNI entry points (the real core is a native library that
 * no registry serves). It moves no traffic: its counters only count the bytes the stand-in itself
 * exchanged, and it reports what it was told. The app reaches it through ClashCore; the VPN
 * service reads its traffic counters.
 */
package com.github.kr328.clash.core.bridge

import java.util.concurrent.atomic.AtomicLong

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

    /** Pauses (true) or resumes (false) the core's background work, such as health checks. */
    fun nativeSuspend(suspend: Boolean) {
        suspended = suspend
    }

    /**
     * Tells whether the core's geo database assets are in place; the core-reset flow calls it
     * once the VPN has stopped.
     */
    fun assetsReady(): Boolean = true

    private fun pack(up: Long, down: Long): Long =
        (up.coerceIn(0, 0xffffffffL) shl 32) or down.coerceIn(0, 0xffffffffL)
}
