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
 * The dashboard's main column with its local state: [list1] and [list2] are the shown and hidden
 * shortcuts, [flag1]/[flag2] whether the VPN is running/starting, [subtitle] the app language.
 * [visibleState] holds the shortcut order while a drag's result is not yet persisted (null: the
 * persisted order), [boolState] the edit mode, [titleState] the dragged shortcut's id,
 * [cupertinoTrafficState] and [shortcutEditModeState] whether the mode picker and the add-shortcut
 * sheet are open.
 */
@Composable
fun DashboardMainColumnContent(
    status: DashboardStatusState,
    list1: List<ShortcutDef>,
    list2: List<ShortcutDef>,
    flag1: Boolean,
    flag2: Boolean,
    subtitle: String,
    helper: IosHapticHelper,
    scrollState: ScrollState,
    actions: DashboardActions,
    visibleState: MutableState<Any?>,
    shortcutsState: DashboardShortcutsState,
    boolState: MutableState<Boolean>,
    titleState: MutableState<Any?>,
    cupertinoTrafficState: MutableState<Boolean>,
    shortcutEditModeState: MutableState<Boolean>,
) {
    // Reading these state values during composition subscribes this lambda to them, so it
    // recomposes when they change.
    @Suppress("UNCHECKED_CAST")
    val visibleShortcuts = visibleState.value as List<String>? ?: list1.map { it.id }
    val boolValue = boolState.value
    val titleValue = titleState.value as String?
    val columnState =
        DashboardColumnState(
            list1,
            list2,
            visibleShortcuts,
            boolValue,
            titleValue,
            flag1,
            flag2,
        )
    // Passed through from actions without remembering.
    val onToggleVpn = actions.onToggleVpn
    // Each rememberedValue call reads the next slot, so these remember steps must keep the
    // same order on every pass.
    val onOpenModePicker = remember { { cupertinoTrafficState.value = true } }
    // A different helper instance forces the edit toggle to be rebuilt, because the old
    // one captured the previous helper.
    val onToggleEdit = remember(helper) { { helper.light(); boolState.value = !boolState.value } }
    val onDraggedIdChanged = remember { { id: String? -> titleState.value = id } }
    // With classId 0, DashboardScreenLambda51 stores the new order in visibleState and
    // then forwards it to shortcutsState.
    val onUpdateShortcutOrder =
        remember(visibleState, shortcutsState) { DashboardScreenLambda51(shortcutsState, visibleState, 0) }
    // With classId 1, the lambda removes a shortcut id from the visible shortcuts, but
    // only while titleState holds null.
    val onDeleteShortcut = remember(shortcutsState) { DashboardScreenLambda51(shortcutsState, titleState, 1) }
    val onOpenAddShortcut = remember { { shortcutEditModeState.value = true } }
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
    DashboardMainColumn(status, columnState, subtitle, helper, scrollState, callbacks)
}
