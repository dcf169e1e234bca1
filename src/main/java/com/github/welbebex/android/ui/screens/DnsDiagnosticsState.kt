/*
 * Immutable snapshot of a DNS lookup screen: query domain, optional result, busy flags, VPN
 * status.
 */
package com.github.welbebex.android.ui.screens

data class DnsDiagnosticsState(
    val queryDomain: String,
    val queryResult: String?,
    val isQuerying: Boolean,
    val isFlushing: Boolean,
    val isVpnRunning: Boolean
)
