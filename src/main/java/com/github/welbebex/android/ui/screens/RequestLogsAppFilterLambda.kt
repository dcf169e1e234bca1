/*
 * Adapts one app filter option into a composable callback that draws AppFilterOptionRow with the
 * stored label, value, selection state and select handler.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

class RequestLogsAppFilterLambda(
    private val label: String,
    private val value: String,
    private val selected: Boolean,
    private val onSelect: Function0<Unit>,
    flags: Int
) : @Composable () -> Unit {
    private val flags: Byte = flags.toByte()

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        AppFilterOptionRow(
            label = label,
            subtitle = value,
            selected = selected,
            onClick = onSelect,
        )
    }
}
