/*
 * Immutable proxy figures for the dashboard: main group, per-name delays, active node and totals.
 */
package com.github.welbebex.android.ui.screens

import com.github.kr328.clash.core.model.Proxy
import com.github.welbebex.android.data.SpeedTestState

data class DashboardProxySummary(
    val mainGroupName: String,
    val mainGroupProxies: List<Proxy>,
    val delayCache: Map<String, SpeedTestState>,
    val activeNodeName: String,
    val totalNodes: Int,
    val totalRules: Int,
)
