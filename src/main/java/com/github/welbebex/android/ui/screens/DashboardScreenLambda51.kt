/*
 * A shortcut callback with two modes chosen by classId. Mode 0 stores a new shortcut order in
 * state and reports it to shortcutsState. Any other classId removes one shortcut id from the
 * visible shortcuts.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.MutableState

class DashboardScreenLambda51(
    val shortcutsState: DashboardShortcutsState,
    val state: MutableState<Any?>,
    val classId: Byte,
) : Function1<Any?, Unit> {
    override operator fun invoke(p0: Any?) {
        when (classId.toInt()) {
            0 -> {
                val shortcuts = p0 as List<String>
                // State is written before shortcutsState is notified, so the local order is
                // already current when the update runs.
                state.value = shortcuts
                shortcutsState.onUpdateShortcutOrder(shortcuts)
            }
            else -> {
                val shortcutId = p0 as String
                // Only while no other shortcut id is held in the state
                if ((this.state.value as String?) == null) {
                    // Subtracting an id that is not present leaves the visible shortcuts
                    // unchanged.
                    shortcutsState.onUpdateVisibleShortcuts(shortcutsState.visibleShortcuts - shortcutId)
                }
            }
        }
    }
}
