/*
 * Draws the body of the core information card as a fixed run of rows with dividers between them:
 * version, connections, memory, uptime, total traffic and a force-GC cell. Labels come from
 * AppStrings.get with the captured language. Values come from fields captured at construction,
 * except traffic, which is read through the State given to TotalTrafficInfoRow.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.service.formatPackedTraffic
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoDivider

// Rows of the core information card. R8 had made them a lambda class; CoreVitalsSection draws
// them inside its grouped section.
@Composable
fun CoreVitalsRows(
    language: String,
    version: String,
    isRunning: Boolean,
    connectionCount: Int,
    memoryBytes: Long?,
    uptime: Long,
    trafficState: State<WelbebexApi.TrafficSnapshot>,
    gcRunning: Boolean,
    onForceGc: () -> Unit,
) {
    InfoRow(AppStrings.get("core_version", language), version)
    CupertinoDivider()
    val connectionsLabel = AppStrings.get("core_connections", language)
    // While the core is not running, the row shows 0 whatever connectionCount holds.
    InfoRow(connectionsLabel, if (isRunning) connectionCount.toString() else "0")
    CupertinoDivider()
    val memoryLabel = AppStrings.get("core_memory", language)
    // Memory is only shown when a positive value was reported
    val positiveMemory = if (memoryBytes != null) {
        if (memoryBytes > 0L) memoryBytes else null
    } else {
        null
    }
    // Null, 0 and negative values all show the fixed placeholder string, while a positive
    // value such as 1048576 is formatted by formatPackedTraffic.
    InfoRow(memoryLabel, if (positiveMemory != null) formatPackedTraffic(positiveMemory, false) else "\u2014")
    CupertinoDivider()
    UptimeInfoRow(uptime, isRunning, language)
    CupertinoDivider()
    TotalTrafficInfoRow(trafficState, language)
    CupertinoDivider()
    // The cell's trailing text is a fixed string while gcRunning is true and empty
    // otherwise. onForceGc is passed to the cell unchanged.
    CupertinoCell(title = AppStrings.get("core_force_gc", language), value = if (gcRunning) "\u2026" else "", showChevron = false, onClick = onForceGc)
}
