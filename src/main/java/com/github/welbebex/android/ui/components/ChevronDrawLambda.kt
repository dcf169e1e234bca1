/*
 * Fills a four-point kite on the given scope with the gradient at the given alpha, centred
 * vertically on y and spanning 10% to 86% of the width; each call builds a fresh Path.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.ui.graphics.LinearGradient
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

class ChevronDrawLambda(
    private val scope: DrawScope,
    private val gradient: LinearGradient,
    private val width: Float,
    private val thickness: Float,
) : (Float, Float) -> Unit {

    override fun invoke(y: Float, alpha: Float) {
        val path = Path().apply {
            // With width 100 and thickness 20 at y 50, the points are (48, 47.2), (86, 50), (48,
            // 52.8) and (10, 50).
            moveTo(width * 0.48f, y - thickness * 0.14f)
            lineTo(width * 0.86f, y)
            lineTo(width * 0.48f, y + thickness * 0.14f)
            lineTo(width * 0.1f, y)
            close()
        }
        scope.drawPath(path, gradient, alpha = alpha)
    }
}
