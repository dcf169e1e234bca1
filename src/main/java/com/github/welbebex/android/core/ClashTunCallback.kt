/*
 * Acts as the native TUN callback: it protects sockets through the VpnService so their traffic
 * bypasses the tunnel, and it resolves connection owner UIDs. Failed protects are logged with
 * throttling, using two atomics that are shared across calling threads.
 */
package com.github.welbebex.android.core

import android.net.ConnectivityManager
import android.net.VpnService
import android.util.Log

import com.github.kr328.clash.core.bridge.TunInterface
import com.github.welbebex.android.data.LogRepository

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class ClashTunCallback(
    private val vpnService: VpnService,
    private val connectivityManager: ConnectivityManager,
) : TunInterface {

    /**
     * Time of the last emitted warning; starting at 0 lets the first failure log immediately.
     */
    private val lastProtectWarnAtMs = AtomicLong(0L)

    private val suppressedProtectFailures = AtomicInteger(0)

    override fun markSocket(fd: Int) {
        if (!vpnService.protect(fd)) {
            val now = System.currentTimeMillis()
            val lastLogAt = lastProtectWarnAtMs.get()
            // Warn at most every 10 s; failures in between are counted and reported with the next warning.
            if (now - lastLogAt >= 10_000L &&
                lastProtectWarnAtMs.compareAndSet(lastLogAt, now)) {
                val suppressed = suppressedProtectFailures.getAndSet(0)
                val suffix = if (suppressed > 0) " (suppressed $suppressed earlier)" else ""
                Log.w("ClashCore", "VpnService.protect($fd) returned false$suffix")
                LogRepository.addLog(
                    "warning",
                    "VPN \u5957\u63a5\u5b57\u4fdd\u62a4\u5931\u8d25 (fd=$fd)$suffix\uff0c\u53ef\u80fd\u5b58\u5728\u8def\u7531\u73af\u8def\u6216\u6743\u9650\u5f02\u5e38",
                    false,
                )
            } else {
                suppressedProtectFailures.incrementAndGet()
            }
        }
    }

    override fun querySocketUid(protocol: Int, source: String, destination: String): Int {
        // Returns the UID that owns the connection between the given source and destination.
        return connectivityManager.resolveConnectionOwnerUid(
            protocol,
            source,
            destination,
        )
    }
}
