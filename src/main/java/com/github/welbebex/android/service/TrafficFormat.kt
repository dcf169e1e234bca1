/*
 * Turns the byte counts the traffic monitor unpacks from the core's packed traffic values into
 * the short texts VpnState and the notification show: speeds in KB/s and up ("12.3 KB/s"), totals
 * from bytes up ("4.5 MB"). Zero gives "0 KB/s" and "0 B", the texts of a stopped VpnState.
 */
package com.github.welbebex.android.service

import java.util.Locale

private val SPEED_UNITS = listOf("KB/s", "MB/s", "GB/s", "TB/s")
private val TOTAL_UNITS = listOf("B", "KB", "MB", "GB", "TB")

/**
 * Formats [bytes] (per second when [perSecond]) with binary units and one decimal; whole bytes
 * carry no decimal. Speeds start at KB/s, so 512 B/s reads "0.5 KB/s".
 */
fun formatPackedTraffic(bytes: Long, perSecond: Boolean): String {
    val units = if (perSecond) SPEED_UNITS else TOTAL_UNITS
    if (bytes <= 0L) return "0 ${units[0]}"
    var value = if (perSecond) bytes / 1024.0 else bytes.toDouble()
    var unit = 0
    while (value >= 1024.0 && unit < units.lastIndex) {
        value /= 1024.0
        unit++
    }
    return if (!perSecond && unit == 0) "$bytes B" else String.format(Locale.ROOT, "%.1f %s", value, units[unit])
}
