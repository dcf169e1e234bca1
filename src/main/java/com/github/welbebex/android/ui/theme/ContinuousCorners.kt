/*
 * The geometry of the iOS "continuous" corner that IosContinuousCornerShape draws, and the
 * RoundedCornerShape(Dp) the screens call to get that shape. A continuous corner starts curving
 * further along the edge than a circular one (by the smoothing factor, 0.6 as on iOS) and eases
 * into a shorter circular arc, so the edge flows into the corner without a visible kink.
 */
package com.github.welbebex.android.ui.theme

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.unit.Dp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

private const val CORNER_SMOOTHING = 0.6f

/**
 * The same continuous corner of [radius] on all four corners.
 */
fun RoundedCornerShape(radius: Dp): IosContinuousCornerShape {
    val corner = CornerSize(radius)
    return IosContinuousCornerShape(corner, corner, corner, corner)
}

/**
 * Control distances of one continuous corner of [radius] px, measured from the corner along its
 * edges, for a shape whose radii may not exceed [maxRadius] (half its shorter side).
 *
 * The corner is a Bézier from the edge at d0 to (p1x, p1y), a Bézier standing in for the circular
 * arc from (p1x, p1y) to (p1y, p1x) with controls (c2a, c2b) and (c2b, c2a), and the mirror of the
 * first curve back to the other edge; c1a and c1b are the first curve's controls on the edge.
 * Where the smoothed corner would need more than maxRadius of edge, the smoothing shrinks, down to
 * a plain quarter circle at radius == maxRadius.
 */
fun computeCornerParams(radius: Float, maxRadius: Float): CornerParams {
    if (radius <= 0f) return CornerParams(0f, 0f, 0f, 0f, 0f, 0f, 0f)
    val smoothing = min(CORNER_SMOOTHING, maxRadius / radius - 1f).coerceAtLeast(0f)
    val edgeLength = min((1f + smoothing) * radius, maxRadius)
    val arcDegrees = 90f * (1f - smoothing)
    val arcSectionLength = sin(Math.toRadians(arcDegrees / 2.0)).toFloat() * radius * sqrt(2f)
    val angleAlpha = (90f - arcDegrees) / 2f
    val arcToCurveDistance = radius * tan(Math.toRadians(angleAlpha / 2.0)).toFloat()
    val angleBeta = Math.toRadians(45.0 * smoothing)
    val c = arcToCurveDistance * cos(angleBeta).toFloat()
    val d = c * tan(angleBeta).toFloat()
    val b = ((edgeLength - arcSectionLength - c - d) / 3f).coerceAtLeast(0f)
    val a = 2f * b
    val p1x = edgeLength - a - b - c
    val p1y = d
    // A cubic matches a circular arc of angle θ when its handles are 4/3·tan(θ/4)·r long, laid
    // along the arc's tangents; the tangent at (p1x, p1y) leans by angleBeta.
    val handle = (4.0 / 3.0 * tan(Math.toRadians(arcDegrees / 4.0))).toFloat() * radius
    return CornerParams(
        edgeLength,
        edgeLength - a,
        edgeLength - a - b,
        p1x,
        p1y,
        p1x - handle * cos(angleBeta).toFloat(),
        p1y + handle * sin(angleBeta).toFloat(),
    )
}
