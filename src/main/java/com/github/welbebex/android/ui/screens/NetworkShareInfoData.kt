/*
 * Immutable inputs for the network-share view: the LAN setting, saved and draft passwords, the
 * reveal flag, VPN status, the port, the optional local IP, and the full proxy address.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.service.VpnState

data class NetworkShareInfoData(
    val lang: String,
    val allowLan: Boolean,
    val allowLanPassword: String,
    val passwordDraft: String,
    val revealPassword: Boolean,
    val vpnStatus: VpnState.Status,
    val proxyPort: Int,
    val localIp: String?,
    val fullProxyAddress: String
)
