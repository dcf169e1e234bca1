/*
 * Stores a color and either a Modifier or a nullable resource id in the single Any? field named
 * target. classId records which kind was stored, so invoke can cast target back. The color-first
 * constructor sets classId 0 and leads to StandardCubeIcon. The resId-first constructor sets
 * classId 1 and leads to CupertinoCellLeading.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier

class LoonComponentsLambda36 private constructor(
    private val classId: Byte,
    private val color: Long,
    private val target: Any?,
    private val changed: Int,
) : @Composable () -> Unit {
    constructor(color: Long, modifier: Modifier, changed: Int) : this(
        0,
        color,
        modifier,
        changed,
    )

    constructor(resId: Int?, color: Long, changed: Int) : this(
        1,
        color,
        resId,
        changed,
    )

    // classId selects which composable this lambda re-invokes
    @Composable override fun invoke() {
        if (classId.toInt() == 0) {
            // The cast to Modifier matches because classId 0 is set only by the constructor that
            // stores a Modifier in target.
            StandardCubeIcon(Color(color.toULong()), target as Modifier)
        } else {
            // Casting to Int? lets a null resId pass through as null.
            CupertinoCellLeading(
                resId = target as Int?,
                color = Color(color.toULong()),
            )
        }
    }
}
