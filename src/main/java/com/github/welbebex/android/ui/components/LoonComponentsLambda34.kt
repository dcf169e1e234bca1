/*
 * Captures the arguments of a BottomNavItem call so the call can run again with the composer
 * that the Compose compiler passes to invoke.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class LoonComponentsLambda34(
    private val resId: Int?,
    private val icon: @Composable (Color) -> Unit,
    private val title: String,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    changedArg: Int,
    maskArg: Int,
) : @Composable () -> Unit {
    /**
     * Both values are narrowed to their low 8 bits: 0x1F3 becomes 0xF3, and toInt() later
     * would sign-extend that to -13.
     */
    private val changedBits = changedArg.toByte()
    private val defaultsMask = maskArg.toByte()

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.

        BottomNavItem(
            resId,
            icon,
            title,
            selected,
            onClick,
        )
    }
}
