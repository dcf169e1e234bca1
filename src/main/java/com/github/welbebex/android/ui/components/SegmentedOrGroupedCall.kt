/*
 * Stands for either a segmented control or a grouped section, picked by kind. Fields that the
 * other call has no use for are nullable.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class SegmentedOrGroupedCall<T>(
    val kind: Byte,
    val items: List<T>?,
    val selected: T,
    val onSelect: ((T) -> Unit)?,
    val labelProvider: ((T) -> String)?,
    val modifier: Modifier,
    val title: String?,
    val subtitle: String?,
    val footer: String?,
    val content: (@Composable ColumnScope.() -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        when (kind.toInt()) {
            // Kinds 0 and 1 need items, onSelect and labelProvider, and every other kind needs
            // content. A null in a required slot throws here.
            0, 1 -> CupertinoSegmentedControl(items!!, selected, onSelect!!, labelProvider!!, modifier)
            else -> CupertinoGroupedSection(modifier, title, subtitle, footer, content!!)
        }
    }
}
