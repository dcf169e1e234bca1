/*
 * Immutable proxy figures for the dashboard: main group, per-name delays, active node and totals.
 */
package com.github.welbebex.android.ui.screens

data class DashboardProxySummary(
    val mainGroupName: String,
    val mainGroupProxies: List<String>,
    val delayCache: Map<String, Int>,
    val activeNodeName: String,
    val totalNodes: Int,
    val totalRules: Int,
)
