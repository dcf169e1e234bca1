/*
 * Periodically reads traffic counters from the native core and publishes them into the shared
 * VpnState flow and the foreground notification. start cancels any previous poll job and launches
 * a new one only while the device is interactive and the state is RUNNING. stop cancels the job
 * and resets the notification controller's last-update time. The poll loop sleeps one second in
 * the foreground and three in the background and rechecks its conditions every round. It writes
 * state with a compare-and-set retry so that concurrent changes from other writers are not
 * overwritten.
 */
package com.github.welbebex.android.service

import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.ClashCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class VpnTrafficMonitor(
    private val scope: CoroutineScope,
    private val stateFlow: MutableStateFlow<VpnState>,
    private val isInteractiveProvider: () -> Boolean,
    private val isForegroundProvider: () -> Boolean,
    private val notificationController: VpnNotificationController,
) {
    /**
     * Guards monitorJob so that overlapping start and stop calls never leave two poll loops
     * running.
     */
    private val lock = Any()

    @Volatile
    private var monitorJob: Job? = null

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    fun start() {
        synchronized(lock) {
            // Cancel any existing job to prevent concurrent poll loops.
            monitorJob?.cancel()
            // No job is kept when the device is not interactive or the VPN is not RUNNING; start
            // must be called again later to resume polling.
            monitorJob = if (!isInteractiveProvider()) {
                null
            } else if (stateFlow.value.status == VpnState.Status.RUNNING) {
                scope.launch { pollLoop() }
            } else {
                null
            }
        }
    }

    fun stop() {
        synchronized(lock) {
            monitorJob?.cancel()
            monitorJob = null
            notificationController.lastUpdateTimeMs = 0L
        }
    }

    // ------------------------------------------------------------------
    // Poll loop — runs while interactive and the VPN is RUNNING
    // ------------------------------------------------------------------

    private suspend fun pollLoop() {
        // Returns before the first delay if the conditions changed between launch and execution.
        if (!coroutineContext.isActive || !isInteractiveProvider() || stateFlow.value.status != VpnState.Status.RUNNING) {
            return
        }
        // Poll faster while the app is in the foreground.
        var isForeground = isForegroundProvider()
        var intervalMs = if (isForeground) 1_000L else 3_000L
        // The first sample is taken only after one full interval, not immediately.
        delay(intervalMs)

        while (true) {
            val interactive = isInteractiveProvider()
            val status = stateFlow.value.status
            if (!interactive || status != VpnState.Status.RUNNING) break

            val state = stateFlow.value
            if (state.status == VpnState.Status.RUNNING) {
                // Upper 32 bits carry upload, lower 32 bits carry download.
                val nativeTraffic = if (!ClashCore.initialized) 0L
                else runCatching { Bridge.nativeQueryTrafficNow() }.getOrElse { 0L }
                // For example, a packed value of 0x0000_0005_0000_000A gives up = 5 and down = 10.
                // An uninitialized core or a failing native call yields 0, so both halves are
                // zero.
                val up = nativeTraffic.ushr(32)
                val down = nativeTraffic.and(0xFFFF_FFFFL)

                val upSpeed = formatPackedTraffic(up, true)
                val downSpeed = formatPackedTraffic(down, true)
                val speedChanged = state.upSpeed != upSpeed || state.downSpeed != downSpeed

                // In the background, when both speeds are zero and match the state, the totals
                // query is skipped. The null strings then keep the previous totals.
                val shouldQueryTotal = isForeground || up != 0L || down != 0L || speedChanged
                var totalUpStr: String? = null
                var totalDownStr: String? = null
                if (shouldQueryTotal) {
                    val totalTraffic = if (!ClashCore.initialized) 0L
                    else runCatching { Bridge.nativeQueryTrafficTotal() }.getOrDefault(0L)
                    totalUpStr = formatPackedTraffic(totalTraffic.ushr(32), false)
                    totalDownStr = formatPackedTraffic(totalTraffic.and(0xFFFF_FFFFL), false)
                }

                var updated = false
                // Retries if another writer replaced the state between the read and compareAndSet.
                // If the status is no longer RUNNING, newState equals currentState, so the swap
                // succeeds without any change and updated stays false.
                do {
                    val currentState = stateFlow.value
                    var newState = currentState
                    if (currentState.status == VpnState.Status.RUNNING) {
                        val totalUp = totalUpStr ?: currentState.totalUp
                        val totalDown = totalDownStr ?: currentState.totalDown
                        val unchanged = currentState.upSpeed == upSpeed &&
                            currentState.downSpeed == downSpeed &&
                            currentState.totalUp == totalUp &&
                            currentState.totalDown == totalDown

                        if (!unchanged) {
                            newState = currentState.copy(
                                upSpeed = upSpeed,
                                downSpeed = downSpeed,
                                totalUp = totalUp,
                                totalDown = totalDown,
                            )
                        }
                        // Set even when nothing changed, so the notification is refreshed on every
                        // RUNNING tick.
                        updated = true
                    }
                } while (!stateFlow.compareAndSet(currentState, newState))

                // The status is rechecked because a stop may land after the swap; this avoids
                // posting speed text with a stop action on a service that is stopping.
                if (updated && stateFlow.value.status == VpnState.Status.RUNNING) {
                    val speedText = "↑ $upSpeed   ↓ $downSpeed"
                    notificationController.updateNotification(speedText, true)
                }
            }
            // Checked again after the work so that a cancelled job or a stopped VPN does not wait
            // another interval.
            if (!coroutineContext.isActive || !isInteractiveProvider() || stateFlow.value.status != VpnState.Status.RUNNING) {
                break
            }
            // Foreground state is re-read each round, so switching the app to or from the
            // foreground changes the pace on the next sleep.
            isForeground = isForegroundProvider()
            intervalMs = if (isForeground) 1_000L else 3_000L
            delay(intervalMs)
        }
    }

}
