/*
 * Pairs shortcut visibility and order with callbacks that replace each value wholesale.
 */
package com.github.welbebex.android.ui.screens

data class DashboardShortcutsState(
    val visibleShortcuts: Set<String>,
    val shortcutOrder: List<String>,
    val onUpdateVisibleShortcuts: (Set<String>) -> Unit,
    val onUpdateShortcutOrder: (List<String>) -> Unit,
)
