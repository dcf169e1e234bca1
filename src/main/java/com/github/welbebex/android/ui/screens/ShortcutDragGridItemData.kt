/*
 * Carries what one grid cell needs while the grid is being edited or dragged: its original slot,
 * its size in dp, the grid metrics, the edit and drag state, and the shown shortcuts with the
 * current id order.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.ui.unit.Dp

data class ShortcutDragGridItemData(
    val origSlot: Int,
    val itemWidthDp: Dp,
    val itemHeightDp: Dp,
    val metrics: ShortcutGridMetrics,
    val isEditing: Boolean,
    val draggedId: String?,
    val dragState: ShortcutGridDragState,
    val displayedShortcuts: List<ShortcutDef>,
    val localOrder: List<String>,
)
