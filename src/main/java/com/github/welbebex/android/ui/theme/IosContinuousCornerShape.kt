/*
 * Builds a rounded-rectangle outline whose corners are each made of three chained cubic Béziers
 * instead of a circular arc. The corner sizes come in already resolved to pixels and relative to
 * layout direction. They are clamped and mapped to physical corners, then traced clockwise as one
 * closed path. That order is top edge, top-right corner, right edge, bottom-right corner, bottom
 * edge, bottom-left corner, left edge and top-left corner. Per-corner control distances come from
 * computeCornerParams.
 */
package com.github.welbebex.android.ui.theme

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.max
import kotlin.math.min

/**
 * Stores its corner sizes in CornerBasedShape, which resolves them against the component size
 * before it calls createOutline.
 */
class IosContinuousCornerShape(
    topStart: CornerSize,
    topEnd: CornerSize,
    bottomEnd: CornerSize,
    bottomStart: CornerSize,
) : CornerBasedShape(topStart, topEnd, bottomEnd, bottomStart) {
    /**
     * Returning this same type keeps the continuous corners when a variant is made through copy,
     * for example copy(topEnd = ...).
     */
    override fun copy(
        topStart: CornerSize,
        topEnd: CornerSize,
        bottomEnd: CornerSize,
        bottomStart: CornerSize,
    ): CornerBasedShape = IosContinuousCornerShape(topStart, topEnd, bottomEnd, bottomStart)

    /**
     * The four floats are pixel radii that are still relative to start and end; the physical left
     * and right are chosen below.
     */
    override fun createOutline(
        size: Size,
        topStart: Float,
        topEnd: Float,
        bottomEnd: Float,
        bottomStart: Float,
        layoutDirection: LayoutDirection,
    ): Outline {
        val width = size.width
        val height = size.height
        // A zero or negative size cannot hold any curve, so it falls back to a plain rectangle and
        // no Path is built.
        if (width <= 0f || height <= 0f) {
            return Outline.Rectangle(Rect(0f, 0f, width, height))
        }

        // No radius may exceed half the shorter side. For a 100x40 box, maxRadius is 20, so a
        // requested 30 becomes 20 and a negative value becomes 0.
        val maxRadius = min(width, height) / 2f
        val coercedTopStart = topStart.coerceIn(0f, maxRadius)
        val coercedTopEnd = topEnd.coerceIn(0f, maxRadius)
        val coercedBottomEnd = bottomEnd.coerceIn(0f, maxRadius)
        val coercedBottomStart = bottomStart.coerceIn(0f, maxRadius)
        // In RTL the start corners are on the right, so start and end swap. In Ltr, topLeft is
        // topStart; in Rtl it is topEnd.
        val topLeft = if (layoutDirection == LayoutDirection.Ltr) coercedTopStart else coercedTopEnd
        val topRight = if (layoutDirection == LayoutDirection.Ltr) coercedTopEnd else coercedTopStart
        val bottomRight = if (layoutDirection == LayoutDirection.Ltr) coercedBottomEnd else coercedBottomStart
        val bottomLeft = if (layoutDirection == LayoutDirection.Ltr) coercedBottomStart else coercedBottomEnd

        // When every corner is 0, a plain rectangle outline replaces the generic path.
        if (max(max(topLeft, topRight), max(bottomRight, bottomLeft)) <= 0f) {
            return Outline.Rectangle(Rect(0f, 0f, width, height))
        }

        // Each corner gets its own params from its clamped radius and the shared maxRadius.
        val topLeftParams = computeCornerParams(topLeft, maxRadius)
        val topRightParams = computeCornerParams(topRight, maxRadius)
        val bottomRightParams = computeCornerParams(bottomRight, maxRadius)
        val bottomLeftParams = computeCornerParams(bottomLeft, maxRadius)
        val path = Path()

        // The path starts on the top edge, at distance d0 from the left, where the top-left
        // corner's curve ends.
        path.moveTo(topLeftParams.d0, 0f)
        path.lineTo(width - topRightParams.d0, 0f)
        // The curves are drawn only for a corner with a positive radius; a zero corner is just the
        // straight lineTo segments.
        if (topRight > 0f) {
            path.cubicTo(
                width - topRightParams.c1a,
                0f,
                width - topRightParams.c1b,
                0f,
                width - topRightParams.p1x,
                topRightParams.p1y,
            )
            // The middle curve's points are the first curve's points mirrored across the corner
            // diagonal, with x and y swapped, so the corner is symmetric.
            path.cubicTo(
                width - topRightParams.c2a,
                topRightParams.c2b,
                width - topRightParams.c2b,
                topRightParams.c2a,
                width - topRightParams.p1y,
                topRightParams.p1x,
            )
            // The last curve's control points lie on the right edge, so the curve meets it with no
            // kink at y = d0.
            path.cubicTo(
                width,
                topRightParams.c1b,
                width,
                topRightParams.c1a,
                width,
                topRightParams.d0,
            )
        }
        // Bottom corners use height minus the same offsets, mirroring the top-right construction
        // vertically.
        path.lineTo(width, height - bottomRightParams.d0)
        if (bottomRight > 0f) {
            path.cubicTo(
                width,
                height - bottomRightParams.c1a,
                width,
                height - bottomRightParams.c1b,
                width - bottomRightParams.p1y,
                height - bottomRightParams.p1x,
            )
            path.cubicTo(
                width - bottomRightParams.c2b,
                height - bottomRightParams.c2a,
                width - bottomRightParams.c2a,
                height - bottomRightParams.c2b,
                width - bottomRightParams.p1x,
                height - bottomRightParams.p1y,
            )
            path.cubicTo(
                width - bottomRightParams.c1b,
                height,
                width - bottomRightParams.c1a,
                height,
                width - bottomRightParams.d0,
                height,
            )
        }
        // The left-side corners use the offsets directly from x = 0, with no width subtraction.
        path.lineTo(bottomLeftParams.d0, height)
        if (bottomLeft > 0f) {
            path.cubicTo(
                bottomLeftParams.c1a,
                height,
                bottomLeftParams.c1b,
                height,
                bottomLeftParams.p1x,
                height - bottomLeftParams.p1y,
            )
            path.cubicTo(
                bottomLeftParams.c2a,
                height - bottomLeftParams.c2b,
                bottomLeftParams.c2b,
                height - bottomLeftParams.c2a,
                bottomLeftParams.p1y,
                height - bottomLeftParams.p1x,
            )
            path.cubicTo(
                0f,
                height - bottomLeftParams.c1b,
                0f,
                height - bottomLeftParams.c1a,
                0f,
                height - bottomLeftParams.d0,
            )
        }
        // Closing the top-left corner brings the path back to its starting point at (d0, 0).
        path.lineTo(0f, topLeftParams.d0)
        if (topLeft > 0f) {
            path.cubicTo(
                0f,
                topLeftParams.c1a,
                0f,
                topLeftParams.c1b,
                topLeftParams.p1y,
                topLeftParams.p1x,
            )
            path.cubicTo(
                topLeftParams.c2b,
                topLeftParams.c2a,
                topLeftParams.c2a,
                topLeftParams.c2b,
                topLeftParams.p1x,
                topLeftParams.p1y,
            )
            path.cubicTo(
                topLeftParams.c1b,
                0f,
                topLeftParams.c1a,
                0f,
                topLeftParams.d0,
                0f,
            )
        }
        path.close()
        return Outline.Generic(path)
    }

    /**
     * Two shapes are equal exactly when their four CornerSize values match, whatever the instance.
     * This lets Compose treat rebuilt but identical shapes as unchanged.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
            other is IosContinuousCornerShape &&
            topStart == other.topStart &&
            topEnd == other.topEnd &&
            bottomEnd == other.bottomEnd &&
            bottomStart == other.bottomStart

    /**
     * Hashes the same four fields equals compares, so equal shapes always hash alike.
     */
    override fun hashCode(): Int {
        var result = topStart.hashCode()
        result = 31 * result + topEnd.hashCode()
        result = 31 * result + bottomEnd.hashCode()
        result = 31 * result + bottomStart.hashCode()
        return result
    }
}
