/*
 * Outcome of one node delay test, as kept in the proxies screen's delay cache.
 */
package com.github.welbebex.android.data

sealed class SpeedTestState {
    data class Success(val delayMs: Int) : SpeedTestState()
    data object Timeout : SpeedTestState()
    data object Failed : SpeedTestState()

    /**
     * The delay in the integer form the core's proxy model uses: the measured milliseconds, 65535
     * for a timeout and -2 for a failed test (the proxies screen ranks both last).
     */
    fun toLegacyDelay(): Int = when (this) {
        is Success -> delayMs
        Timeout -> 65535
        Failed -> -2
    }
}
