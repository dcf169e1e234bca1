/*
 * Snapshot of the proxies screen: all groups with a lookup by name, the group shown, icons for
 * each group, cached speed-test states and the nodes being tested.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.SpeedTestState

data class ProxiesState(
    val groups: List<String>,
    val groupMap: Map<String, com.github.kr328.clash.core.model.ProxyGroup>,
    val currentGroup: com.github.kr328.clash.core.model.ProxyGroup?,
    val selectedGroupName: String,
    val groupIcons: Map<String, String>,
    val delayCache: Map<String, SpeedTestState>,
    val testingNodes: Set<String>,
)
