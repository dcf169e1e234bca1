/*
 * Renders CupertinoSwitchVisual with the checked and enabled flags fixed at construction.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable

private class SwitchVisualCall(
    val checked: Boolean,
    val enabled: Boolean,
) {
    @Composable
    operator fun invoke() {
        CupertinoSwitchVisual(checked, enabled)
    }
}
