/*
 * Lays out the shortcut grid inside a BoxWithConstraints scope. The column count and cell size
 * come from the available width and the font scale, and they are packed into ShortcutGridMetrics
 * in pixels. A single Box node is emitted with the whole grid's height. Each shortcut then becomes
 * a ShortcutDragGridItem in its own movable group keyed by its id. All items share the same
 * metrics, drag state, callbacks and order list, so they are placed and reordered against one
 * coordinate system.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * The grid's body: [items] in slot order, [isEditing] the edit mode, [slots] each id's slot,
 * [draggedId] the dragged id and [order] the ids in slot order; the three callbacks report the
 * dragged id, a new order and a deletion.
 */
@Composable
fun BoxWithConstraintsScope.ShortcutGridContent(
    items: List<ShortcutDef>,
    isEditing: Boolean,
    onDraggedIdChanged: (String?) -> Unit,
    onOrderChanged: (List<String>) -> Unit,
    onDeleteShortcut: (String) -> Unit,
    slots: Map<String, Int>,
    draggedId: String?,
    dragState: ShortcutGridDragState,
    order: List<String>,
) {
    // Starts at two columns; it is raised to four below only when the width is at least 600dp.
    var shortcutColumns = 0x2
    // Unbounded width yields infinity, which compares at least 600 and so takes
    // the four-column path.
    val maxWidth = this.maxWidth
    // Four columns from 600dp of width on, two below
    if (maxWidth >= 600.dp) {
        shortcutColumns = 0x4
    }
    // Width left after the 12dp gutters, split evenly: at 400dp with two columns, (400 -
    // 12) / 2 = 194dp per cell; at 800dp with four, (800 - 36) / 4 = 191dp.
    val shortcutWidth = (maxWidth - 12.dp * (shortcutColumns - 1)) / shortcutColumns
    val localDensity = LocalDensity.current
    val fontScale = localDensity.fontScale
    // Cell height grows with font scales above 1
    val shortcutHeight = 118.dp * (((if (fontScale < 1.0f) 1.0f else fontScale) - 1.0f) * 0.65f + 1.0f)
    // The metrics are converted to pixels with the composition's LocalDensity, while the
    // width and height passed to each item stay in dp.
    val gridMetrics =
        with(localDensity) {
            ShortcutGridMetrics(
                shortcutWidth.toPx(),
                shortcutHeight.toPx(),
                12.dp.toPx(),
                shortcutColumns,
            )
        }
    // Ceiling division: 5 items over 2 columns gives 3 rows, and no items gives 0 rows.
    val shortcutRows = (items.size + shortcutColumns - 1) / shortcutColumns
    val shortcutGridHeight =
        if (shortcutRows > 0) {
            // Total height is the rows plus the gutters between them: 3 rows of 118dp give
            // 3 × 118 + 2 × 12 = 378dp.
            12.dp * (shortcutRows - 1) + shortcutHeight * shortcutRows
        } else {
            0.dp
        }
    val gridHeight =
        if (shortcutGridHeight == 0.dp && isEditing) {
            10.dp
        } else {
            shortcutGridHeight
        }
    // Built once per pass and shared by every item in the loop.
    val callbacks = ShortcutDragGridCallbacks(onDraggedIdChanged, onOrderChanged, onDeleteShortcut)
    Box(Modifier.fillMaxWidth().height(gridHeight)) {
        for (shortcut in items) {
            // Keying by shortcut id lets each item's composed state follow it when a drag
            // changes the list order.
            key(shortcut.id) {
                // A shortcut with no entry in slots takes slot 0.
                val origSlot = slots[shortcut.id] ?: 0x0
                ShortcutDragGridItem(
                    shortcut,
                    ShortcutDragGridItemData(
                        origSlot,
                        shortcutWidth,
                        shortcutHeight,
                        gridMetrics,
                        isEditing,
                        draggedId,
                        dragState,
                        items,
                        order,
                    ),
                    callbacks,
                )
            }
        }
    }
}
