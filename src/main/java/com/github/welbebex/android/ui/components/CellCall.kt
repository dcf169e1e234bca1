/*
 * Captures a CupertinoCell call's arguments and forwards them unchanged during composition. The
 * nullable text, icon and trailing slots are passed on as null when unset.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private class CellCall(
    val modifier: Modifier,
    val title: String?,
    val subtitle: String?,
    val icon: Int?,
    val iconTint: Color,
    val trailing: String?,
    val chevron: Boolean,
    val trailingContent: (@Composable () -> Unit)?,
    val enabled: Boolean,
    val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        CupertinoCell(modifier, title, subtitle, icon, iconTint, trailing, chevron, trailingContent, enabled, onClick)
    }
}
