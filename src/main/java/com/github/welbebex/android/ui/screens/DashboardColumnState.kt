/*
 * Holds a dashboard column's render inputs: shortcut lists, local order, edit and drag state, and
 * VPN running flags.
 */
package com.github.welbebex.android.ui.screens

internal data class DashboardColumnState(
    val displayedShortcuts: List<ShortcutDef>,
    val hiddenShortcuts: List<ShortcutDef>,
    val localOrder: List<String>,
    val isEditingShortcuts: Boolean,
    val draggedId: String?,
    val isRunning: Boolean,
    val isStarting: Boolean,
)
