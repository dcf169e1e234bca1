/*
 * Holds one CupertinoSwitchCell call's arguments and replays them unchanged, in declared order,
 * when invoked during composition. checked is fixed at construction, so a toggle only reaches the
 * screen through a newly built instance.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private class CupertinoSwitchCellCall(
    val title: String,
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit,
    val modifier: Modifier,
    val subtitle: String?,
    val icon: Int?,
    val iconTint: Color,
    val enabled: Boolean,
) {
    @Composable
    operator fun invoke() {
        CupertinoSwitchCell(title, checked, onCheckedChange, modifier, subtitle, icon, iconTint, enabled)
    }
}
