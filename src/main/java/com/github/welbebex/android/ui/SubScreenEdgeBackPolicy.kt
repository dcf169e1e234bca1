/*
 * The small rules the sub-screen swipe-back uses: where a drag counts as starting at the edge
 * (EdgeTrackingState, detectEdgeDragStart beside the gesture handler), what an edge-drag update
 * carries (EdgeDragInfo), and how a system predictive-back event maps to the overlay's offset
 * (PredictiveBackMotionTokens).
 */
package com.github.welbebex.android.ui

import androidx.activity.BackEventCompat

/** Where one pointer gesture stands: not yet classified, an edge drag, or an ordinary drag. */
enum class EdgeTrackingState {
    UNINITIALIZED,
    ACTIVE,
    INACTIVE,
}

/**
 * One edge-drag update: [edgeDragPx] is the signed horizontal distance from the down point, which
 * the controller mirrors when [isRtl] so that a drag away from the leading edge is positive.
 */
data class EdgeDragInfo(
    val edgeDragPx: Float,
    val screenWidthPx: Float,
    val isRtl: Boolean,
)

object PredictiveBackMotionTokens {
    /**
     * The fraction of the container width the overlay should sit at for [event]. While an edge
     * drag or a commit owns the offset (or no sub-screen is shown), the current offset is kept, so
     * the two gestures never fight over it; otherwise the system's progress is used.
     */
    fun dragProgressFor(
        event: BackEventCompat,
        edgeOffsetPx: Float,
        containerWidthPx: Float,
        currentScreen: SubScreen?,
        isEdgeDragging: Boolean,
        isCommittingGestureExit: Boolean,
    ): Float {
        if (containerWidthPx <= 0f) return 0f
        if (currentScreen == null || isEdgeDragging || isCommittingGestureExit) {
            return (edgeOffsetPx / containerWidthPx).coerceIn(0f, 1f)
        }
        return event.progress.coerceIn(0f, 1f)
    }

    /** The first event of a back gesture arrives with no progress yet. */
    fun isFreshGestureEvent(event: BackEventCompat): Boolean = event.progress <= 0f
}
