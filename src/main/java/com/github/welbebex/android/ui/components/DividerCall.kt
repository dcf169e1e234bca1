/*
 * Forwards a stored modifier and start and end paddings to CupertinoDivider, unchanged, whenever
 * it is invoked during composition.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

private class DividerCall(
    val modifier: Modifier,
    val startPadding: Dp,
    val endPadding: Dp,
) {
    @Composable
    operator fun invoke() {
        CupertinoDivider(modifier, startPadding, endPadding)
    }
}
