/*
 * Holds one SegmentedControlItem call's index, selection, enabled flag, label and click callback,
 * and forwards them unchanged during composition.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable

private class SegmentedControlItemCall(
    val index: Int,
    val selected: Boolean,
    val enabled: Boolean,
    val label: String,
    val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        SegmentedControlItem(index, selected, enabled, label, onClick)
    }
}
