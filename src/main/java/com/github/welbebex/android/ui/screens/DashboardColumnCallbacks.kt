/*
 * Bundles callbacks for a dashboard column: VPN toggle, mode picker, shortcut editing, drag
 * tracking, reordering, deletion and adding shortcuts.
 */
package com.github.welbebex.android.ui.screens

internal data class DashboardColumnCallbacks(
    val onToggleVpn: () -> Unit,
    val onOpenModePicker: () -> Unit,
    val onToggleEdit: () -> Unit,
    val onDraggedIdChanged: (String?) -> Unit,
    val onOrderChanged: (List<String>) -> Unit,
    val onDeleteShortcut: (String) -> Unit,
    val onOpenAddShortcut: () -> Unit,
)
