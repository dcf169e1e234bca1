/*
 * Bundles the proxies screen's event handlers into one value; as a data class, two instances are
 * equal only when every lambda compares equal.
 */
package com.github.welbebex.android.ui.screens

data class ProxiesCallbacks(
    val onViewModeChanged: (String) -> Unit,
    val onShowGroupIconsChanged: (Boolean) -> Unit,
    val onNodeColumnsChanged: (Int) -> Unit,
    val onNodeSortModeChanged: (String) -> Unit,
    val onSelectGroup: (String) -> Unit,
    val onSelectProxy: (String, String) -> Unit,
    val onHealthCheck: (String) -> Unit,
    val onTestSingleNode: (String, String) -> Unit
)
