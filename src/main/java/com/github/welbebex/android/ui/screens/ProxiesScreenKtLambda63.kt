/*
 * Re-runs CupertinoLatencyText with the captured state, flags and click callback whenever the
 * composer restarts that scope, rebuilding its changed flags from the value captured at
 * construction.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.github.welbebex.android.data.SpeedTestState

/** Restarts [CupertinoLatencyText] with the captured arguments. */
class ProxiesScreenKtLambda63(
    private val speedTestState: SpeedTestState,
    private val isTesting: Boolean,
    private val enabled: Boolean,
    private val onClick: Function0<*>,
    changed: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Storing the flags as a Short keeps only their low 16 bits; for example, 0x10006 becomes 6.
     */
    private val changedFlags: Short = changed.toShort()

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // OR-ing in 1 sets the force bit, so a stored 6 is passed as updateChangedFlags(7).
        val updateChangedFlags = Updater.updateChangedFlags(this.changedFlags.toInt() or 1)
        // p1 is the composer; p2 is not used.
        CupertinoLatencyText(
            this.speedTestState,
            this.isTesting,
            this.enabled,
            this.onClick,
            composer,
            updateChangedFlags
        )
        return Unit
    }
}
