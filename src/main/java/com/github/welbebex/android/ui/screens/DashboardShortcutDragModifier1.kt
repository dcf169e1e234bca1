/*
 * A pointer input handler that turns a long press followed by a drag into shortcut reordering. It
 * reads the item id, metrics and drag state from dragContext. From these and the two refs and
 * callbacks it builds start, end, cancel and move handlers, then runs them through a long-press
 * drag detector for every gesture. All the handlers share dragState and displayedRef, so start,
 * move and end see the same list and drag position.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.gestures.`DragGestureDetectorKt$detectDragGesturesAfterLongPress$5`
import androidx.compose.foundation.gestures.ForEachGestureKt
import androidx.compose.runtime.saveable.`RememberSaveableKt$$ExternalSyntheticLambda2`
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.window.`AndroidPopup_androidKt$$ExternalSyntheticLambda2`
import androidx.work.impl.`WorkerUpdater$$ExternalSyntheticLambda0`
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class DashboardShortcutDragModifier1(
    val dragContext: ShortcutDragTargetContext,
    val displayedRef: androidx.compose.runtime.MutableState<List<ShortcutDef>>,
    val onDraggedIdChanged: (String?) -> Unit,
    val localOrderRef: androidx.compose.runtime.MutableState<List<ShortcutDef>?>,
    val onOrderChanged: (List<ShortcutDef>) -> Unit,
    val isRtl: Boolean,
) : PointerInputEventHandler {
    override fun invoke(
        p0: PointerInputScope,
        p1: Continuation<*>,
    ): Any? {
        // These three values are read once per handler run and captured by every handler built
        // below.
        val itemId = dragContext.itemId
        val metrics = dragContext.metrics
        val dragState = dragContext.dragState
        val onDragStart =
            `AndroidPopup_androidKt$$ExternalSyntheticLambda2`(6, displayedRef, dragState, onDraggedIdChanged, metrics, itemId)
        val onDragEnd =
            `RememberSaveableKt$$ExternalSyntheticLambda2`(
                itemId,
                displayedRef,
                localOrderRef,
                dragState,
                onOrderChanged,
                onDraggedIdChanged,
            )
        val onDragCancel = `WorkerUpdater$$ExternalSyntheticLambda0`(onDraggedIdChanged, dragState, 22)
        // isRtl is passed only to the move handler.
        val onDrag = CoreScreenLambda0(dragState, itemId, isRtl, displayedRef, metrics)
        // awaitEachGesture restarts detection after each gesture ends and keeps looping until the
        // coroutine is cancelled.
        val result =
            ForEachGestureKt.awaitEachGesture(
                p0,
                `DragGestureDetectorKt$detectDragGesturesAfterLongPress$5`(onDragStart, onDragEnd, onDragCancel, onDrag, null),
                p1,
            )
        // A suspended result is handed back to the caller; otherwise the handler finishes with
        // Unit.
        if (result === COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }
}
