/*
 * Holds the tunnel and proxy settings that the VPN settings screen shows, as one immutable value.
 */
package com.github.welbebex.android.ui.screens

data class VpnTunnelUiState(
    val tunStack: String,
    val tunMtu: Int,
    val mixedPort: Int,
    val ipv6Enabled: Boolean,
    val allowBypassEnabled: Boolean,
    val allowPrivateSubscriptions: Boolean,
    val autoBootOnStartup: Boolean,
)
