/*
 * Replays a stored CupertinoSwitch call, passing its checked state, change callback, modifier and
 * enabled flag through unchanged.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class SwitchCall(
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit,
    val modifier: Modifier,
    val enabled: Boolean,
) {
    @Composable
    operator fun invoke() {
        CupertinoSwitch(checked, onCheckedChange, modifier, enabled)
    }
}
