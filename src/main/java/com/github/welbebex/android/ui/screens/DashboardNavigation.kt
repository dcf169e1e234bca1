/*
 * Bundles seven no-argument callbacks the dashboard invokes to open its destination screens, one
 * for each destination.
 */
package com.github.welbebex.android.ui.screens

data class DashboardNavigation(
    val onNavigateToProfiles: () -> Unit,
    val onNavigateToAppRouting: () -> Unit,
    val onNavigateToDns: () -> Unit,
    val onNavigateToRules: () -> Unit,
    val onNavigateToRequests: () -> Unit,
    val onNavigateToLogs: () -> Unit,
    val onNavigateToNetworkShare: () -> Unit,
)
