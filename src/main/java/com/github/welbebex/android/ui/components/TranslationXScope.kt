/*
 * Shifts a graphics layer sideways by offsetFraction of its own width, negated when mirrored. For
 * example, width 300 with fraction 0.25, mirrored, gives −75.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class TranslationXScope(
    val offsetFraction: Float,
    val mirrored: Boolean,
) {
    operator fun invoke(scope: GraphicsLayerScope) {
        val fraction = (if (mirrored) -1.0f else 1.0f) * offsetFraction
        scope.translationX = scope.size.width * fraction
    }
}
