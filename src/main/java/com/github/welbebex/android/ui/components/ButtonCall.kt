/*
 * Holds one CupertinoButton call's title, click callback, modifier, style, optional icon and
 * enabled flag, and forwards them unchanged during composition.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class ButtonCall(
    val title: String,
    val onClick: () -> Unit,
    val modifier: Modifier,
    val style: CupertinoButtonStyle,
    val icon: Int?,
    val enabled: Boolean,
) {
    @Composable
    operator fun invoke() {
        CupertinoButton(title, onClick, modifier, style, icon, enabled)
    }
}
