/*
 * Calls DashboardOverlays with a fixed set of captured values: the language, mode, proxy summary,
 * helper, the three sheet flags, the hidden shortcuts, and the callbacks that dismiss the sheets,
 * pick a mode, select a proxy, run a health check and add a shortcut.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.ui.components.IosHapticHelper

class DashboardScreenLambda47(
    val lang: String,
    val mode: TunnelMode,
    val summary: DashboardProxySummary,
    val helper: IosHapticHelper,
    val showModePicker: Boolean,
    val showQuickNodes: Boolean,
    val showAddShortcut: Boolean,
    val hiddenShortcuts: List<*>,
    val onDismissModePicker: () -> Unit,
    val onDismissQuickNodes: () -> Unit,
    val onDismissAddShortcut: () -> Unit,
    val onModeSelected: Function1<*, *>,
    val onSelectProxy: Function2<*, *, *>,
    val onHealthCheck: Function1<*, *>,
    val onAddShortcut: Function1<*, *>,
    val flags: Int,
) : @Composable () -> Unit {
    /**
     * The Compose compiler passes the composer and the changed flags of this restart lambda.
     */
    @Composable override operator fun invoke() {
        // The Function1 and Function2 slots and hiddenShortcuts are cast to the parameter types they fill.
        DashboardOverlays(
            lang,
            mode,
            summary,
            helper,
            showModePicker,
            showQuickNodes,
            showAddShortcut,
            hiddenShortcuts as List<ShortcutDef>,
            onDismissModePicker,
            onDismissQuickNodes,
            onDismissAddShortcut,
            onModeSelected as (TunnelMode) -> Unit,
            onSelectProxy as (String, String) -> Unit,
            onHealthCheck as (String) -> Unit,
            onAddShortcut as (String) -> Unit,
        )
        return Unit
    }
}
