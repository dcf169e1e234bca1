/*
 * Paints one spinner frame: numberOfTicks spokes spaced evenly around the centre, with phase
 * deciding which spoke is brightest and the others dimming behind it. Advancing phase from outside
 * and redrawing moves the highlight around the ring.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.cos
import kotlin.math.sin

internal class ActivityIndicatorTicks(
    val phase: Float,
    val numberOfTicks: Byte,
    val color: Color,
) {
    operator fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val ticks = numberOfTicks.toInt()
            val center = size.center
            val radius = size.minDimension / 2.0f
            val innerRadius = radius * 0.52f
            val strokeWidth = (radius - innerRadius) * 0.72f
            // numberOfTicks must be above zero, or this remainder throws. For example, phase 14.7
            // with 12 ticks gives active spoke 2.
            val activeTick = phase.toInt() % ticks
            // Draws spokes around the center, fading each one by its distance behind the active tick.
            repeat(ticks) { index ->
                val angle = Math.toRadians((360.0f * index.toFloat() / ticks).toDouble())
                val cos = cos(angle).toFloat()
                val sin = sin(angle).toFloat()
                val start = Offset(center.x + innerRadius * cos, center.y + innerRadius * sin)
                val stop = Offset(center.x + radius * cos, center.y + radius * sin)
                val distanceFromActive = (activeTick - index + ticks) % ticks
                // With 12 ticks and active spoke 2, spoke 1 gets 11/12 brightness. Spoke 3, which
                // is eleven steps behind, would get 1/12 and is raised to the 0.2 floor.
                val alpha = (1.0f - distanceFromActive.toFloat() / ticks).coerceIn(0.2f, 1.0f)
                drawLine(
                    color = color.copy(alpha = color.alpha * alpha),
                    start = start,
                    end = stop,
                    strokeWidth = strokeWidth,
                )
            }
        }
    }
}
