/*
 * Draws the body of the core information card as a fixed run of rows with dividers between them:
 * version, connections, memory, uptime, total traffic and a force-GC cell. Labels come from
 * AppStrings.get with the captured language. Values come from fields captured at construction,
 * except traffic, which is read through the State given to TotalTrafficInfoRow.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State

import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt

import kotlinx.atomicfu.AtomicFU

// Rows of the core information card.
class CoreScreenKtExternalSyntheticLambda19(
    @JvmField val language: String,
    @JvmField val version: String,
    @JvmField val isRunning: Boolean,
    @JvmField val connectionCount: Int,
    @JvmField val memoryBytes: Long?,
    @JvmField val uptime: Long,
    @JvmField val trafficState: State<*>,
    @JvmField val gcRunning: Boolean,
    @JvmField val onForceGc: Function0<Unit>) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The first argument is ignored. The mask test checks bits 0 and 4, so the rows are drawn
     * unless only bit 4 is set among them. For example, changed = 16 gives (0, false) and may
     * skip.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
            val language = this.language
            InfoRow(AppStrings.get("core_version", language), this.version, composer, 0)
            RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
            val connectionsLabel = AppStrings.get("core_connections", language)
            val running = this.isRunning
            // While the core is not running, the row shows 0 whatever connectionCount holds.
            InfoRow(connectionsLabel, if (running) this.connectionCount.toString() else "0", composer, 0)
            RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
            val memoryLabel = AppStrings.get("core_memory", language)
            val mem = this.memoryBytes
            // Memory is only shown when a positive value was reported
            val positiveMemory = if (mem != null) {
                if (mem > 0L) mem else null
            } else {
                null
            }
            // Null, 0 and negative values all show the fixed placeholder string, while a positive
            // value such as 1048576 is formatted by AtomicFU.trafficString.
            InfoRow(memoryLabel, if (positiveMemory != null) AtomicFU.trafficString(positiveMemory) else "\u2014", composer, 0)
            RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
            UptimeInfoRow(this.uptime, running, language, composer, 0)
            RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
            TotalTrafficInfoRow(this.trafficState, language, composer, 0)
            RemoteIconKt.CupertinoDivider_WMci_g0(null, 0.0f, 0.0f, composer, 0)
            // The cell's trailing text is a fixed string while gcRunning is true and empty
            // otherwise. onForceGc is passed to the cell unchanged.
            RemoteIconKt.CupertinoCell_HY8N3ZM(null, AppStrings.get("core_force_gc", language), null, null, 0L, if (this.gcRunning) "\u2026" else "", false, null, false, this.onForceGc, composer, 12582912, 829)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
