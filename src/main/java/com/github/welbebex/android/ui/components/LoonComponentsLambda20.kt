/*
 * Wraps a flag and a modifier as a (composer, Int) function so that a composable can be run again
 * later. The flag-first constructor sets classId 0, and invoke then calls IosTrafficArrow. The
 * modifier-first constructor sets classId 1, and invoke then calls DefaultCursorHandle with the
 * flag converted to 0 or 1.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.text.DefaultCursorHandle
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class LoonComponentsLambda20 private constructor(
    private val classId: Byte,
    private val flag: Boolean,
    private val modifier: Modifier,
) : (GapComposer, Int) -> Unit {
    /**
     * Any nonzero flagValue is stored as true, and invoke turns it back into 1, so 5 is passed on
     * as 1.
     */
    constructor(modifier: Modifier, changed: Int, flagValue: Int) : this(
        1,
        flagValue != 0,
        modifier,
    )

    constructor(flag: Boolean, modifier: Modifier, changed: Int) : this(
        0,
        flag,
        modifier,
    )

    // classId selects which composable this lambda re-invokes
    override fun invoke(composer: GapComposer, force: Int) {
        val flagValue =
            if (flag) {
                1
            } else {
                0
            }
        if (classId.toInt() == 0) {
            // The changed flags passed here are always built from 49, whatever the constructor
            // received.
            IosTrafficArrow(flag, modifier, composer, Updater.updateChangedFlags(49))
        } else {
            DefaultCursorHandle(modifier, composer, Updater.updateChangedFlags(1), flagValue)
        }
    }
}
