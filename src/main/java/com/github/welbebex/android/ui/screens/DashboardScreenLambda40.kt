/*
 * Composes the dashboard's main column. It snapshots several mutable states into a
 * DashboardColumnState, builds the callbacks the column needs, and hands both to
 * DashboardMainColumn. Each callback is kept in a remembered slot: those that capture only states
 * are created once, while those that capture helper or shortcutsState are rebuilt when those
 * inputs change. The callbacks write back into the same states the column reads, so a user action
 * updates a state and the next recomposition picks up the new value.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.github.welbebex.android.ui.components.IosHapticHelper

/**
 * The dashboard's main column with its local state: [displayedShortcuts] and [hiddenShortcuts] are
 * the shown and hidden shortcuts, [isRunning]/[isStarting] whether the VPN is running/starting,
 * [lang] the app language. [localOrderState] holds the shortcut order while a drag's result is not
 * yet persisted (null: the persisted order), [isEditingState] the edit mode, [draggedIdState] the
 * dragged shortcut's id, [showModePickerState] and [showAddShortcutState] whether the mode picker
 * and the add-shortcut sheet are open.
 */
@Composable
fun DashboardMainColumnContent(
    status: DashboardStatusState,
    displayedShortcuts: List<ShortcutDef>,
    hiddenShortcuts: List<ShortcutDef>,
    isRunning: Boolean,
    isStarting: Boolean,
    lang: String,
    helper: IosHapticHelper,
    scrollState: ScrollState,
    actions: DashboardActions,
    localOrderState: MutableState<Any?>,
    shortcutsState: DashboardShortcutsState,
    isEditingState: MutableState<Boolean>,
    draggedIdState: MutableState<Any?>,
    showModePickerState: MutableState<Boolean>,
    showAddShortcutState: MutableState<Boolean>,
) {
    // Reading these state values during composition subscribes this lambda to them, so it
    // recomposes when they change.
    @Suppress("UNCHECKED_CAST")
    val localOrder = localOrderState.value as List<String>? ?: displayedShortcuts.map { it.id }
    val isEditingShortcuts = isEditingState.value
    val draggedId = draggedIdState.value as String?
    val columnState =
        DashboardColumnState(
            displayedShortcuts,
            hiddenShortcuts,
            localOrder,
            isEditingShortcuts,
            draggedId,
            isRunning,
            isStarting,
        )
    // Passed through from actions without remembering.
    val onToggleVpn = actions.onToggleVpn
    // Each rememberedValue call reads the next slot, so these remember steps must keep the
    // same order on every pass.
    val onOpenModePicker = remember { { showModePickerState.value = true } }
    // A different helper instance forces the edit toggle to be rebuilt, because the old
    // one captured the previous helper.
    val onToggleEdit = remember(helper) { { helper.light(); isEditingState.value = !isEditingState.value } }
    val onDraggedIdChanged = remember { { id: String? -> draggedIdState.value = id } }
    // With classId 0, DashboardScreenLambda51 stores the new order in localOrderState and
    // then forwards it to shortcutsState.
    val onUpdateShortcutOrder =
        remember(localOrderState, shortcutsState) { DashboardScreenLambda51(shortcutsState, localOrderState, 0) }
    // With classId 1, the lambda removes a shortcut id from the visible shortcuts, but
    // only while draggedIdState holds null.
    val onDeleteShortcut = remember(shortcutsState) { DashboardScreenLambda51(shortcutsState, draggedIdState, 1) }
    val onOpenAddShortcut = remember { { showAddShortcutState.value = true } }
    val callbacks =
        DashboardColumnCallbacks(
            onToggleVpn,
            onOpenModePicker,
            onToggleEdit,
            onDraggedIdChanged,
            onUpdateShortcutOrder,
            onDeleteShortcut,
            onOpenAddShortcut,
        )
    DashboardMainColumn(status, columnState, lang, helper, scrollState, callbacks)
}
