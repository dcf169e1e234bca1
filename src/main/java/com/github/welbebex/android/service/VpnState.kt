/*
 * Immutable snapshot of the VPN's status, formatted speeds and totals, core version, last error
 * and start time, with defaults that describe a stopped service.
 */
package com.github.welbebex.android.service

data class VpnState(
    val status: Status = Status.STOPPED,
    val upSpeed: String = "0 KB/s",
    val downSpeed: String = "0 KB/s",
    val totalUp: String = "0 B",
    val totalDown: String = "0 B",
    val coreVersion: String = "",
    val error: String? = null,
    val startedAtMs: Long = 0L,
    val isAlwaysOn: Boolean = false,
    val isLockdownEnabled: Boolean = false,
) {
    enum class Status { STOPPED, STARTING, RUNNING, STOPPING }
}
