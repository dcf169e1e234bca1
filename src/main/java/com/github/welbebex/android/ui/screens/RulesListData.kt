/*
 * Bundles the tunnel mode, selected rule filter, total rule count and filtered rules.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.core.model.TunnelMode

data class RulesListData(
    val mode: TunnelMode,
    val selectedFilter: RuleFilter,
    val totalRules: Int,
    val rules: List<IndexedRule>,
)
