/*
 * A pointer input handler that turns a long press followed by a drag into shortcut reordering. It
 * reads the item id, metrics and drag state from dragContext. From these and the two refs and
 * callbacks it builds start, end, cancel and move handlers, then runs them through a long-press
 * drag detector for every gesture. All the handlers share dragState and displayedRef, so start,
 * move and end see the same list and drag position.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class DashboardShortcutDragModifier1(
    val dragContext: ShortcutDragTargetContext,
    val displayedRef: State<List<ShortcutDef>>,
    val onDraggedIdChanged: (String?) -> Unit,
    val localOrderRef: State<List<String>>,
    val onOrderChanged: (List<String>) -> Unit,
    val isRtl: Boolean,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // These three values are read once per handler run and captured by every handler built
        // below.
        val itemId = dragContext.itemId
        val metrics = dragContext.metrics
        val dragState = dragContext.dragState
        val onDragStart = { _: Offset ->
            // The tile starts from its slot in the shown list, whose top-left in grid
            // coordinates is where the running drag offset is added.
            val slot = displayedRef.value.indexOfFirst { it.id == itemId }
            dragState.activeDraggedId = itemId
            dragState.dragOffset = Offset.Zero
            dragState.initialSlotIndex = slot
            dragState.hoverSlotIndex = slot
            dragState.startSlotX = (slot % metrics.columns) * (metrics.itemWidthPx + metrics.spacingPx)
            dragState.startSlotY = (slot / metrics.columns) * (metrics.itemHeightPx + metrics.spacingPx)
            onDraggedIdChanged(itemId)
        }
        val onDragEnd = {
            // Dropped on another slot: the tile's id moves there and the others close up.
            if (dragState.hoverSlotIndex != dragState.initialSlotIndex) {
                val order = localOrderRef.value.toMutableList()
                order.remove(itemId)
                order.add(dragState.hoverSlotIndex.coerceIn(0, order.size), itemId)
                onOrderChanged(order)
            }
            endShortcutDrag(dragState, onDraggedIdChanged)
        }
        val onDragCancel = { endShortcutDrag(dragState, onDraggedIdChanged) }
        // isRtl is passed only to the move handler.
        val onDrag = { change: PointerInputChange, offset: Offset ->
            dragShortcutToHoveredSlot(dragState, itemId, isRtl, displayedRef, metrics, change, offset)
        }
        // The detector restarts detection after each gesture ends and keeps looping until the
        // coroutine is cancelled.
        detectDragGesturesAfterLongPress(onDragStart, onDragEnd, onDragCancel, onDrag)
    }
}

/** Clears the drag (no tile dragged, slots back to -1) and reports that no id is dragged. */
private fun endShortcutDrag(dragState: ShortcutGridDragState, onDraggedIdChanged: (String?) -> Unit) {
    dragState.activeDraggedId = null
    dragState.dragOffset = Offset.Zero
    dragState.initialSlotIndex = -1
    dragState.hoverSlotIndex = -1
    onDraggedIdChanged(null)
}

/**
 * Handles a drag step on one shortcut tile and works out which grid slot the tile's
 * centre is over. [isRtl] says the layout is mirrored; [items] holds the shown shortcuts.
 */
internal fun dragShortcutToHoveredSlot(
    state: ShortcutGridDragState,
    id: String,
    isRtl: Boolean,
    items: State<List<*>>,
    metrics: ShortcutGridMetrics,
    change: PointerInputChange,
    offset: Offset,
) {
    // Marks the pointer change as consumed, so other pointer handlers can see the
    // event has been taken.
    change.consume()
    // Only the tile being dragged reacts. Every other tile receives the event,
    // consumes it and changes nothing.
    if (state.activeDraggedId == id) {
        // When the layout is mirrored, x is negated so the slot maths still runs left to right.
        val dragX = offset.x
        val x = if (isRtl) -dragX else dragX
        val y = offset.y
        // Builds the running offset from the drag start by adding this step to the
        // stored total and writing it back to the state.
        val dragOffset = state.dragOffset + Offset(x, y)
        state.dragOffset = dragOffset
        val startSlotX = state.startSlotX
        // Gives the tile's current top-left in grid coordinates: its starting slot
        // position plus the total drag.
        val slotX = dragOffset.x + startSlotX
        val startSlotY = state.startSlotY
        val slotY = dragOffset.y + startSlotY
        val size = items.value.size
        val itemWidthPx = metrics.itemWidthPx
        val spacingPx = metrics.spacingPx
        val itemHeightPx = metrics.itemHeightPx
        // Slot choice uses the tile's centre, not its corner, so the hover switches
        // once a tile is more than half way into the next cell.
        val centerY = itemHeightPx / 2.0f + slotY
        val lastIndex = size - 1
        val columns = metrics.columns
        // An empty list gives lastIndex -1, and with one column lastRow is -1, so it
        // is clamped to 0 to keep the row range valid.
        val lastRow = lastIndex / columns
        val maxRow = if (lastRow < 0) 0 else lastRow
        // Divides the centre x by the cell pitch of width plus spacing, truncates, and
        // clamps to a real column. With width 100, spacing 20 and slotX 70,
        // (50+70)/120 gives column 1. Truncation toward zero also sends small negative
        // values to 0.
        val column = ((itemWidthPx / 2.0f + slotX) / (itemWidthPx + spacingPx)).toInt()
                .coerceIn(0, columns - 1)
        // Computes row times columns plus column, clamped to the last item. With 7
        // items in 3 columns, row 2 and column 2 give 8, which is clamped to 6.
        val slotIndex = ((centerY / (itemHeightPx + spacingPx)).toInt().coerceIn(0, maxRow)
                * columns + column).coerceIn(0, if (lastIndex < 0) 0 else lastIndex)
        // The hover index is written only when it differs from the stored value, so
        // unchanged drag steps leave the state untouched.
        if (slotIndex != state.hoverSlotIndex) {
            state.hoverSlotIndex = slotIndex
        }
    }
}
