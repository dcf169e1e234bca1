/*
 * Runs an edge back-swipe for the current sub-screen. For each gesture it waits for an unconsumed
 * first down and consumes every drag change. On the first move it asks detectEdgeDragStart whether
 * the down point counts as an edge start. An ACTIVE gesture streams its horizontal offset to the
 * controller, and an INACTIVE one reports inactivity on each move. When the pointer lifts, only an
 * ACTIVE gesture ends through onDragEnd; every other outcome resets the controller.
 */
package com.github.welbebex.android.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class SubScreenEdgeBackGestureHandler(
    private val currentSubScreen: SubScreen?,
    private val enabled: Boolean,
    private val controller: SubScreenEdgeBackController,
    private val edgeZonePx: Float,
    private val isRtl: Boolean,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // 仅在存在子页面且启用时处理边缘回滑
        if (currentSubScreen == null || !enabled) return
        awaitEachGesture {
            // 边缘追踪状态机：初始化 → 激活 / 非激活
            var state = EdgeTrackingState.UNINITIALIZED
            // requireUnconsumed = true ignores downs that a child has already consumed.
            val activePointer = awaitFirstDown(requireUnconsumed = true)
            val startPosition = activePointer.position

            // drag returns once the pointer lifts or is cancelled. Consuming each change keeps
            // content underneath from also reacting to it.
            val completed = drag(activePointer.id) { dragChange ->
                dragChange.consume()
                // 首次拖动时根据起始位置判断是否从边缘开始
                if (state == EdgeTrackingState.UNINITIALIZED) {
                    val startEvent = EdgeDragStartEvent(
                        screenWidthPx = size.width.toFloat(),
                        startDragPositionX = startPosition.x,
                        edgeZonePx = edgeZonePx,
                        isRtlLayout = isRtl,
                        onActivated = { controller.onEdgeDragActivated() },
                        onInactivated = { controller.onEdgeDragInactivated() },
                    )
                    // The gesture is classified once, on the first move, using the down position
                    // rather than the current one.
                    state = detectEdgeDragStart(startEvent)
                }

                // The offset is signed and measured from the down point. For example, a start at
                // 10 and a current x of 130 gives 120; isRtl is passed along so the controller can
                // interpret the sign.
                val dragDx = dragChange.position.x - startPosition.x
                when (state) {
                    EdgeTrackingState.UNINITIALIZED -> Unit

                    EdgeTrackingState.ACTIVE -> {
                        controller.onEdgeDragUpdate(
                            EdgeDragInfo(
                                edgeDragPx = dragDx,
                                screenWidthPx = size.width.toFloat(),
                                isRtl = isRtl,
                            ),
                        )
                    }

                    EdgeTrackingState.INACTIVE -> {
                        // This runs on every move while the gesture is inactive, not just once.
                        controller.onEdgeDragInactivated()
                    }
                }
            }

            // 拖拽结束
            if (completed && state == EdgeTrackingState.ACTIVE) {
                // A gesture that never moved stays UNINITIALIZED, so it falls through to reset.
                controller.onDragEnd()
            } else {
                controller.reset()
            }
        }
    }
}

/**
 * Bundles the inputs for detectEdgeDragStart, together with the controller callbacks it can fire.
 */
private data class EdgeDragStartEvent(
    val screenWidthPx: Float,
    val startDragPositionX: Float,
    val edgeZonePx: Float,
    val isRtlLayout: Boolean,
    val onActivated: () -> Unit,
    val onInactivated: () -> Unit,
)

/**
 * Classifies a gesture by its down point: inside [EdgeDragStartEvent.edgeZonePx] of the leading
 * edge (the left in LTR, the right in RTL) it is an edge drag and the controller is told it is
 * active; anywhere else it is an ordinary drag of the content.
 */
private fun detectEdgeDragStart(event: EdgeDragStartEvent): EdgeTrackingState {
    val fromLeadingEdge =
        if (event.isRtlLayout) {
            event.startDragPositionX >= event.screenWidthPx - event.edgeZonePx
        } else {
            event.startDragPositionX <= event.edgeZonePx
        }
    return if (fromLeadingEdge) {
        event.onActivated()
        EdgeTrackingState.ACTIVE
    } else {
        event.onInactivated()
        EdgeTrackingState.INACTIVE
    }
}
