/*
 * Shifts its content vertically by an overscroll offset that grows from nested-scroll drag
 * leftovers and springs back to zero on fling. Drag delta the list leaves unused reaches
 * onPostScroll, which adds it to overscrollOffsetPx with a resistance that stiffens as the offset
 * grows. When the user drags back, onPreScroll shrinks the offset before the list scrolls.
 * onPreFling and onPostFling start animateBackToZero. measure reads the offset only while placing,
 * so changes re-place the content without re-measuring it. A detached node or reduce motion zeroes
 * the offset.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScrollModifierNode
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.ui.theme.LocalReduceMotion

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class BounceOverscrollNode : DelegatingNode(), LayoutModifierNode, CompositionLocalConsumerModifierNode {

    /**
     * Positive moves content down (bounced at the top edge) and negative moves it up. Drag keeps
     * it within plus or minus MAX_OVERSCROLL_OFFSET in pixels.
     */
    var overscrollOffsetPx: Float by mutableFloatStateOf(0f)

    /** When false, downward overscroll at the top edge is not consumed. */
    var allowTop: Boolean = true

    /** When false, upward overscroll at the bottom edge is not consumed. */
    var allowBottom: Boolean = true

    /**
     * The running spring-back, kept so a new drag or spring can cancel it before it writes another
     * frame.
     */
    private var springJob: Job? = null

    private val nestedScrollNode = delegate(
        nestedScrollModifierNode(
            connection = object : NestedScrollConnection {
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    // Both branches consume nothing, so the list scrolls normally while any bounce
                    // is dropped at once.
                    if (!isAttached || currentValueOf(LocalReduceMotion)) {
                        if (overscrollOffsetPx != 0f) {
                            // Detached or reduce motion: drop any leftover offset.
                            overscrollOffsetPx = 0f
                            return Offset.Zero
                        }
                        return Offset.Zero
                    }

                    val currentOffset = overscrollOffsetPx
                    if (currentOffset != 0f) {
                        val deltaY = available.y
                        // Scrolling back while bounced at the top → shrink overscroll
                        if (currentOffset > 0f && deltaY < 0f) {
                            springJob?.cancel()
                            // Consumes no more than the bounce: at offset 30 with deltaY -50,
                            // consumed is max(-50, -30) = -30, the offset reaches 0, and the
                            // remaining -20 goes on to the list.
                            val consumed = maxOf(deltaY, -currentOffset)
                            overscrollOffsetPx += consumed
                            return Offset(0f, consumed)
                        }
                        // Scrolling back while bounced at the bottom → shrink overscroll
                        if (currentOffset < 0f && deltaY > 0f) {
                            springJob?.cancel()
                            // Mirror of the top case: at offset -30 with deltaY 10, consumed is 10
                            // and the offset becomes -20.
                            val consumed = minOf(deltaY, -currentOffset)
                            overscrollOffsetPx += consumed
                            return Offset(0f, consumed)
                        }
                    }
                    return Offset.Zero
                }

                override fun onPostScroll(
                    consumed: Offset,
                    available: Offset,
                    source: NestedScrollSource,
                ): Offset {
                    if (!isAttached || currentValueOf(LocalReduceMotion)) return Offset.Zero
                    // Drag phase: user dragging the list
                    if (source == NestedScrollSource.Drag) {
                        val deltaY = available.y
                        if (deltaY == 0f) return Offset.Zero

                        // Bounce-down (deltaY > 0): available leftover after list at top.
                        // Bounce-up (deltaY < 0): available leftover after list at bottom.
                        // allowTop/allowBottom gate these.
                        val isBounceDown = deltaY > 0f
                        // A disallowed edge returns Zero, so the leftover passes on and nothing
                        // moves.
                        if (if (isBounceDown) !allowTop else !allowBottom) return Offset.Zero

                        // Cancel any running spring
                        springJob?.cancel()

                        val density = currentValueOf(LocalDensity)
                        val maxOffsetPx = with(density) { MAX_OVERSCROLL_OFFSET.toPx() }
                            .coerceAtLeast(1f)
                        // Clamped to at least 1 px because it is the divisor of ratio below.
                        val referenceRangePx = with(density) { REFERENCE_RANGE.toPx() }
                            .coerceAtLeast(1f)
                        val ratio = abs(overscrollOffsetPx) / referenceRangePx
                        // Resistance rises with distance. At 1 px per dp, an offset of 0 gives
                        // factor 0.42. An offset of 125 gives ratio 0.5, factor 0.21, and a 10 px
                        // drag moves it to 127.1. From ratio 0.85 up, the factor floors at 0.063.
                        val rubberFactor = DRAG_FACTOR * (1f - ratio.coerceIn(0f, 0.85f))
                        overscrollOffsetPx = (overscrollOffsetPx + deltaY * rubberFactor)
                            .coerceIn(-maxOffsetPx, maxOffsetPx)

                        // Report the whole leftover delta as consumed.
                        return Offset(0f, deltaY)
                    }
                    // Fling-driven scroll never grows the offset.
                    return Offset.Zero
                }

                // Springs back as soon as the finger lifts. Returning Zero leaves all velocity to
                // the list, and animateBackToZero only launches a job, so the fling is not
                // delayed.
                override suspend fun onPreFling(available: Velocity): Velocity {
                    if (overscrollOffsetPx == 0f) return Velocity.Zero
                    animateBackToZero()
                    return Velocity.Zero
                }

                override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                    if (overscrollOffsetPx == 0f) {
                        return Velocity.Zero
                    }
                    animateBackToZero()
                    return Velocity.Zero
                }
            },
            dispatcher = null,
        ),
    )

    /**
     * Cancels any earlier spring so two animations never write the offset together. It then either
     * snaps to 0 or runs a default spring from the current value to 0 in the node's
     * coroutineScope, writing each frame into overscrollOffsetPx.
     */
    fun animateBackToZero() {
        val startOffset = overscrollOffsetPx
        if (startOffset == 0f) return
        springJob?.cancel()
        if (!isAttached || currentValueOf(LocalReduceMotion)) {
            overscrollOffsetPx = 0f
            return
        }
        springJob = coroutineScope.launch {
            animate(initialValue = startOffset, targetValue = 0f) { value, _ ->
                overscrollOffsetPx = value
            }
        }
    }

    /**
     * The spring's scope ends with the node, so the job is dropped and the offset is reset,
     * letting a reattached node start unshifted.
     */
    override fun onDetach() {
        springJob?.cancel()
        springJob = null
        overscrollOffsetPx = 0f
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(
            width = placeable.width,
            height = placeable.height,
            alignmentLines = emptyMap(),
        ) {
            // Rounds the pixel offset, so 12.6 places the content 13 px lower; size stays that of
            // the child.
            placeable.placeRelative(0, overscrollOffsetPx.roundToInt())
        }
    }

    companion object {
        /**
         * Drag clamps the offset to this distance. REFERENCE_RANGE sets how fast resistance grows,
         * and DRAG_FACTOR sets the follow rate at rest.
         */
        private val MAX_OVERSCROLL_OFFSET = 110.dp
        private val REFERENCE_RANGE = 250.dp
        private const val DRAG_FACTOR = 0.42f
    }
}
