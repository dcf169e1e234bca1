/*
 * Groups one item id with the grid metrics and drag state needed to judge that item as a drop
 * target.
 */
package com.github.welbebex.android.ui.screens

data class ShortcutDragTargetContext(
    val itemId: String,
    val metrics: ShortcutGridMetrics,
    val draggedId: String?,
    val dragState: ShortcutGridDragState,
)
