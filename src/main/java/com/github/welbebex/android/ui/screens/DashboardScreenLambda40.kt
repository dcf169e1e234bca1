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
import androidx.compose.material3.`TooltipKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import com.github.welbebex.android.ui.MainAppStateLambda9
import com.github.welbebex.android.ui.components.IosHapticHelper

class DashboardScreenLambda40(
    val status: DashboardStatusState,
    val list1: List<*>,
    val list2: List<*>,
    val flag1: Boolean,
    val flag2: Boolean,
    val subtitle: String,
    val helper: IosHapticHelper,
    val scrollState: ScrollState,
    val actions: DashboardActions,
    val visibleState: MutableState<Any?>,
    val shortcutsState: DashboardShortcutsState,
    val boolState: MutableState<*>,
    val titleState: MutableState<Any?>,
    val cupertinoTrafficState: MutableState<*>,
    val shortcutEditModeState: MutableState<*>,
) : Function2<Any?, Any?, Any> {
    override operator fun invoke(p0: Any?, p1: Any?): Any {
        val composer = p0 as GapComposer
        val changed = p1 as Int
        // Runs unless the caller's flags in 0x3 say nothing changed and the composer allows
        // skipping.
        if (composer.shouldExecute(changed and 0x1, (changed and 0x3) != 0x2)) {
            // Reading these state values during composition subscribes this lambda to them, so it
            // recomposes when they change.
            val visibleShortcuts = visibleState.value as List<*>?
            val boolValue = boolState.value as Boolean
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
            val empty = `Composer$Companion`.Empty
            // Each rememberedValue call reads the next slot, so these remember steps must keep the
            // same order on every pass.
            var onToggleCupertinoTraffic = composer.rememberedValue()
            if (onToggleCupertinoTraffic === empty) {
                onToggleCupertinoTraffic = `TooltipKt$$ExternalSyntheticLambda1`(cupertinoTrafficState, 26)
                composer.updateRememberedValue(onToggleCupertinoTraffic)
            }
            // A different helper instance forces the search toggle to be rebuilt, because the old
            // one captured the previous helper.
            val helperChanged = composer.changedInstance(helper)
            var onSearchToggle = composer.rememberedValue()
            if (helperChanged || onSearchToggle === empty) {
                onSearchToggle = DnsScreenLambda33(helper, boolState, 1)
                composer.updateRememberedValue(onSearchToggle)
            }
            var onUpdateShortcutLongPressMenuId = composer.rememberedValue()
            if (onUpdateShortcutLongPressMenuId === empty) {
                onUpdateShortcutLongPressMenuId = MainAppStateLambda9(titleState, 10)
                composer.updateRememberedValue(onUpdateShortcutLongPressMenuId)
            }
            // Uses or so that both changed calls always run and the slot sequence stays stable.
            val orderInputsChanged = composer.changed(visibleState) or composer.changed(shortcutsState)
            var onUpdateShortcutOrder = composer.rememberedValue()
            if (orderInputsChanged || onUpdateShortcutOrder === empty) {
                // With classId 0, DashboardScreenLambda51 stores the new order in visibleState and
                // then forwards it to shortcutsState.
                onUpdateShortcutOrder = DashboardScreenLambda51(shortcutsState, visibleState, 0)
                composer.updateRememberedValue(onUpdateShortcutOrder)
            }
            val shortcutsChanged = composer.changed(shortcutsState)
            var onUpdateShortcutLongPressMenuDeleteId = composer.rememberedValue()
            if (shortcutsChanged || onUpdateShortcutLongPressMenuDeleteId === empty) {
                // With classId 1, the lambda removes a shortcut id from the visible shortcuts, but
                // only while titleState holds null.
                onUpdateShortcutLongPressMenuDeleteId = DashboardScreenLambda51(shortcutsState, titleState, 1)
                composer.updateRememberedValue(onUpdateShortcutLongPressMenuDeleteId)
            }
            var onToggleShortcutEditMode = composer.rememberedValue()
            if (onToggleShortcutEditMode === empty) {
                onToggleShortcutEditMode = `TooltipKt$$ExternalSyntheticLambda1`(shortcutEditModeState, 27)
                composer.updateRememberedValue(onToggleShortcutEditMode)
            }
            val callbacks =
                DashboardColumnCallbacks(
                    onToggleVpn,
                    onToggleCupertinoTraffic as Function0<*>,
                    onSearchToggle as Function0<*>,
                    onUpdateShortcutLongPressMenuId as Function1<*, *>,
                    onUpdateShortcutOrder as Function1<*, *>,
                    onUpdateShortcutLongPressMenuDeleteId as Function1<*, *>,
                    onToggleShortcutEditMode as Function0<*>,
                )
            CoreScreenKt.DashboardMainColumn(status, columnState, subtitle, helper, scrollState, callbacks, composer, 4096)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
