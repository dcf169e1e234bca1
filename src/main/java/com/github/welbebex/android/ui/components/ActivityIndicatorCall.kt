/*
 * Keeps the modifier, size, colour and tick count of one CupertinoActivityIndicator call and
 * forwards them unchanged when invoked during composition.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

private class ActivityIndicatorCall(
    val modifier: Modifier,
    val size: Dp,
    val color: Color,
    val numberOfTicks: Int,
) {
    @Composable
    operator fun invoke() {
        CupertinoActivityIndicator(modifier, size, color, numberOfTicks)
    }
}
