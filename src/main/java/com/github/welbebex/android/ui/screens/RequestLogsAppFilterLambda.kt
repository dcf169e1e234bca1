/*
 * Adapts one app filter option into a composable callback that draws AppFilterOptionRow with the
 * stored label, value, selection state and select handler.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class RequestLogsAppFilterLambda(
    private val label: String,
    private val value: String,
    private val selected: Boolean,
    private val onSelect: Function0<Unit>,
    flags: Int
) : Function2<GapComposer, Int, Unit> {
    private val flags: Byte = flags.toByte()

    override fun invoke(p0: GapComposer, p1: Int) {
        // The stored flags are ORed with 1 before updateChangedFlags, so flags 0 pass as 1.
        AppFilterOptionRow(
            label = label,
            value = value,
            selected = selected,
            onSelect = onSelect,
            composer = p0,
            changed = Updater.updateChangedFlags(flags.toInt() or 1),
        )
    }
}
