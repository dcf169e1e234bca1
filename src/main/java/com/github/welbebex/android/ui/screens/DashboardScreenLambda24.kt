/*
 * Returns a fixed offset that ignores the density and rounds the captured x and y to the nearest
 * whole pixel.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class DashboardScreenLambda24(
    val x: Float,
    val y: Float,
) : Function1<Density, IntOffset> {
    override fun invoke(p0: Density): IntOffset =
        IntOffset(
            x.roundToInt(),
            y.roundToInt(),
        )
}
