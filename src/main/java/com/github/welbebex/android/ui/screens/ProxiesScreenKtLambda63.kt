/*
 * Re-runs CupertinoLatencyText with the captured state, flags and click callback whenever the
 * composer restarts that scope; the Compose compiler passes the composer and its changed
 * flags.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

import com.github.welbebex.android.data.SpeedTestState

/** Restarts [CupertinoLatencyText] with the captured arguments. */
class ProxiesScreenKtLambda63(
    private val speedTestState: SpeedTestState,
    private val isTesting: Boolean,
    private val enabled: Boolean,
    private val onClick: Function0<*>,
    changed: Int,
) : @Composable () -> Unit {
    /**
     * Storing the flags as a Short keeps only their low 16 bits; for example, 0x10006 becomes 6.
     */
    private val changedFlags: Short = changed.toShort()

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        CupertinoLatencyText(
            this.speedTestState,
            this.isTesting,
            this.enabled,
            { this.onClick() },
        )
        return Unit
    }
}
