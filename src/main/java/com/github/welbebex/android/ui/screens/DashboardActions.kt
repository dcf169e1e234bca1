/*
 * Bundles the dashboard's action callbacks: VPN toggle, tunnel mode choice, proxy selection and
 * group health check.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.core.model.TunnelMode

data class DashboardActions(
    val onToggleVpn: () -> Unit,
    val onModeSelected: (TunnelMode) -> Unit,
    val onSelectProxy: (groupName: String, proxyName: String) -> Unit,
    val onHealthCheck: (groupName: String) -> Unit,
)
