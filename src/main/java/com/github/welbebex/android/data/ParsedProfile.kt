/*
 * A profile as the proxies, dashboard and rules screens show it before (or without) the core:
 * its proxy groups with their nodes, the group order, icons, the node in use, and the rules.
 */
package com.github.welbebex.android.data

import com.github.kr328.clash.core.model.ProxyGroup

data class ParsedProfile(
    /** Groups by name; each group's `now` starts at its first member. */
    val groups: Map<String, ProxyGroup> = emptyMap(),
    /** Group names in profile order, hidden groups included. */
    val groupNames: List<String> = emptyList(),
    /** The `now` of the first group; "" without groups. */
    val activeNode: String = "",
    /** Icon URL of each group that names one (`icon:`). */
    val groupIcons: Map<String, String> = emptyMap(),
    val rules: List<ParsedRule> = emptyList(),
    /** Nodes defined in `proxies` (provider nodes are known only to the running core). */
    val totalNodes: Int = 0,
    val totalRules: Int = 0,
)
