/*
 * Forwards a stored start and end indent to CupertinoIndentedDivider, unchanged, during
 * composition.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

private class IndentedDividerCall(
    val startIndent: Dp,
    val endIndent: Dp,
) {
    @Composable
    operator fun invoke() {
        CupertinoIndentedDivider(startIndent, endIndent)
    }
}
