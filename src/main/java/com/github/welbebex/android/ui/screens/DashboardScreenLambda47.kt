/*
 * Calls DashboardOverlays with a fixed set of captured values: the title, mode, proxy summary,
 * helper, three presentation flags, options, and the callbacks for guides, tracing, proxy
 * selection, group priority and the shortcut creator.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.ui.components.IosHapticHelper

class DashboardScreenLambda47(
    val title: String,
    val mode: TunnelMode,
    val summary: DashboardProxySummary,
    val helper: IosHapticHelper,
    val groupGuidePresented: Boolean,
    val shortcutGuidePresented: Boolean,
    val shortcutCreatorPresented: Boolean,
    val options: List<*>,
    val onStartGroupGuide: () -> Unit,
    val onStartShortcutGuide: () -> Unit,
    val onDismissGuides: () -> Unit,
    val onTraceProxy: Function1<*, *>,
    val onSelectProxy: Function2<*, *, *>,
    val onAdjustGroupPriority: Function1<*, *>,
    val onOpenShortcutCreator: Function1<*, *>,
    val flags: Int,
) : @Composable () -> Unit {
    /**
     * The Compose compiler passes the composer and the changed flags of this restart lambda.
     */
    @Composable override operator fun invoke() {
        // The Function1 and Function2 slots and options are cast to the parameter types they fill.
        DashboardOverlays(
            title,
            mode,
            summary,
            helper,
            groupGuidePresented,
            shortcutGuidePresented,
            shortcutCreatorPresented,
            options as List<ShortcutDef>,
            onStartGroupGuide,
            onStartShortcutGuide,
            onDismissGuides,
            onTraceProxy as (TunnelMode) -> Unit,
            onSelectProxy as (String, String) -> Unit,
            onAdjustGroupPriority as (String) -> Unit,
            onOpenShortcutCreator as (String) -> Unit,
        )
        return Unit
    }
}
