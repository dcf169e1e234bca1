/*
 * Restart lambda for CoreVitalsSection. It keeps every argument of the section and, when Compose
 * recomposes this scope, calls CoreScreenKt.CoreVitalsSection again with the same values.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.github.welbebex.android.data.WelbebexApi

/**
 * 重组时以捕获的参数重新调用 CoreVitalsSection。
 */
class CoreVitalsSectionLambda(
    val lang: String,
    val versionDisplay: String,
    val isRunning: Boolean,
    val connectionsCount: Int,
    val memoryBytes: Long?,
    val startedAtMs: Long,
    val totalTraffic: State<*>,
    val forcingGc: Boolean,
    val onForceGc: () -> Unit,
    changedFlags: Int
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        CoreVitalsSection(
            lang, versionDisplay, isRunning, connectionsCount, memoryBytes, startedAtMs, totalTraffic as State<WelbebexApi.TrafficSnapshot>, forcingGc, onForceGc,
        )
    }
}
