/*
 * Suspends through one frame after another from the current context's monotonic frame clock, doing
 * nothing per frame, until the given scope stops being active.
 */
package com.github.welbebex.android.ui

import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.isActive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext

private class SpeedTestFrameLoop(
    private val scope: CoroutineScope,
) {
    // Waits for frame after frame while the scope stays active.
    suspend fun awaitLoop() {
        while (scope.isActive) {
            val ctx = currentCoroutineContext()
            // The clock is looked up from the current coroutine context on each pass, not from the
            // scope.
            val clock = checkNotNull(ctx[MonotonicFrameClock])
            clock.withFrameNanos { }
        }
    }
}
