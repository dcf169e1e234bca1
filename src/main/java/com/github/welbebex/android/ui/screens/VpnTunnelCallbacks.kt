/*
 * Groups the handlers of the VPN tunnel settings screen, one per value of VpnTunnelUiState. The
 * screen only reports the new value; saving it, and reloading the core or restarting the service
 * while the VPN runs, is up to the caller (VpnTunnelDestination in MainAppState.kt).
 */
package com.github.welbebex.android.ui.screens

data class VpnTunnelCallbacks(
    val onTunStackChange: (String) -> Unit,
    val onTunMtuChange: (Int) -> Unit,
    val onIpv6EnabledChange: (Boolean) -> Unit,
    val onAllowBypassEnabledChange: (Boolean) -> Unit,
    val onMixedPortChange: (Int) -> Unit,
    val onAllowPrivateSubscriptionsChange: (Boolean) -> Unit,
    val onAutoBootOnStartupChange: (Boolean) -> Unit,
)
