/*
 * Captures the arguments of a BottomNavItem call so the call can run again with the composer
 * passed to invoke.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl

class LoonComponentsLambda34(
    private val resId: Int?,
    private val icon: ComposableLambdaImpl,
    private val title: String,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    changedArg: Int,
    maskArg: Int,
) : (GapComposer, Int) -> Unit {
    /**
     * Both values are narrowed to their low 8 bits: 0x1F3 becomes 0xF3, and toInt() later
     * sign-extends that to -13.
     */
    private val changedBits = changedArg.toByte()
    private val defaultsMask = maskArg.toByte()

    override fun invoke(composer: GapComposer, force: Int) {
        // Or-ing with 1 sets the lowest bit before the flags go to updateChangedFlags.
        val updateChangedFlags =
            Updater.updateChangedFlags(changedBits.toInt() or 1)

        BottomNavItem(
            resId,
            icon,
            title,
            selected,
            onClick,
            composer,
            updateChangedFlags,
            defaultsMask.toInt(),
        )
    }
}
