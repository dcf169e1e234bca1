/*
 * Calls DashboardOverlays with a fixed set of captured values: the title, mode, proxy summary,
 * helper, three presentation flags, options, and the callbacks for guides, tracing, proxy
 * selection, group priority and the shortcut creator.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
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
) : Function2<Any?, Any?, Any> {
    /**
     * Only the composer argument is used; p1 is ignored.
     */
    override operator fun invoke(p0: Any?, p1: Any?): Any {
        val composer = p0 as GapComposer
        // Sets bit 0x1 in the stored flags and converts them with updateChangedFlags before
        // passing them on as the changed value.
        val updateChangedFlags = Updater.updateChangedFlags(flags or 0x1)
        CoreScreenKt.DashboardOverlays(
            title,
            mode,
            summary,
            helper,
            groupGuidePresented,
            shortcutGuidePresented,
            shortcutCreatorPresented,
            options,
            onStartGroupGuide,
            onStartShortcutGuide,
            onDismissGuides,
            onTraceProxy,
            onSelectProxy,
            onAdjustGroupPriority,
            onOpenShortcutCreator,
            composer,
            updateChangedFlags,
        )
        return Unit
    }
}
