/*
 * Holds the dashboard's VPN, core and profile status values, and traffic is a Compose
 * State of the service's VpnState, so composables reading vpnTraffic.value recompose on
 * change without a new DashboardStatusState.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.State
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.VpnState.Status

data class DashboardStatusState(
    val vpnStatus: Status,
    val vpnError: String?,
    val coreVersion: String,
    val vpnTraffic: State<VpnState>,
    val currentMode: TunnelMode,
    val activeProfileName: String,
    val mixedPort: Int,
)
