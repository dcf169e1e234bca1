/*
 * Composable slot content (AnimatedContent's) that forwards the latency slot state from slot to
 * QuickNodeStatusContent; the captured text and testing flag have no counterpart there.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

import com.github.welbebex.android.ui.components.LatencySlotState

class ProxiesScreenKtLambda62(
    private val text: String,
    private val isTesting: Boolean,
) : @Composable (AnimatedContentScope, LatencySlotState) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, slot: LatencySlotState) {
        // The Compose compiler passes the composer and slot's changed flags, and skips when it can.
        QuickNodeStatusContent(slot)
        return Unit
    }
}
