/*
 * Restarts the VPN service after a device boot or an app update, within the time limit of an
 * asynchronous broadcast. onReceive accepts only those two actions, calls goAsync, and runs
 * handleBroadcast on an IO coroutine next to a watchdog coroutine. Both coroutines share an
 * AtomicBoolean, and whichever sets it first finishes the pending result, so it is finished only
 * once. handleBroadcast reads saved settings to decide whether to start, and startVpnService
 * checks VPN permission and profiles before launching. The timeout callback is passed down so each
 * stage can stop once the watchdog has fired.
 */
package com.github.welbebex.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.service.WelbebexVpnService
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
        /**
         * Delay after which the watchdog closes the pending result, even if the work is still
         * running.
         */
        private const val PENDING_RESULT_TIMEOUT_MS = 8_000L

        @VisibleForTesting
        fun handleBroadcast(
            context: Context,
            action: String,
            isBroadcastTimeoutExpired: () -> Boolean
        ) {
            // The callback turns true once completionState has been claimed, so no settings are
            // read after the watchdog has closed the broadcast.
            if (isBroadcastTimeoutExpired()) {
                return
            }

            val prefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
            when (action) {
                Intent.ACTION_MY_PACKAGE_REPLACED -> {
                    // The default is false, so with no saved state an update never starts the
                    // tunnel.
                    val wasActive = prefs.getBoolean("vpn_intent_active", false)
                    if (wasActive) {
                        Log.i(TAG, "App updated while the tunnel was running; restarting it")
                        startVpnService(context, isBroadcastTimeoutExpired)
                    } else {
                        Log.i(TAG, "App updated while the tunnel was stopped; not starting it")
                    }
                }

                Intent.ACTION_BOOT_COMPLETED -> {
                    val bootEnabled = prefs.getBoolean("boot_on_startup", false)
                    if (bootEnabled) {
                        startVpnService(context, isBroadcastTimeoutExpired)
                    } else {
                        // This clears the persisted intent just as the failure paths in
                        // startVpnService do.
                        WelbebexVpnService.clearPersistedIntent(context)
                        Log.i(TAG, "Boot on startup is disabled, ignoring")
                    }
                }
            }
        }

        @VisibleForTesting
        fun startVpnService(
            context: Context,
            isBroadcastTimeoutExpired: () -> Boolean
        ) {
            if (isBroadcastTimeoutExpired()) {
                Log.w(TAG, "Skipping VPN start because broadcast timeout elapsed")
                return
            }

            // A non-null result means the user still has to grant VPN consent, which a receiver
            // cannot ask for, so the start is dropped.
            if (VpnService.prepare(context) != null) {
                Log.w(TAG, "VPN permission not prepared; clearing persisted intent and skipping boot start")
                WelbebexVpnService.clearPersistedIntent(context)
                return
            }

            if (ConfigManager.getProfiles(context).isEmpty()) {
                Log.w(TAG, "No profiles available; clearing persisted intent and skipping boot start")
                WelbebexVpnService.clearPersistedIntent(context)
                return
            }

            // This is checked again because the profile lookup may take long enough for the
            // watchdog to fire, and the start must not happen after the result is finished.
            if (isBroadcastTimeoutExpired()) {
                Log.w(TAG, "Skipping VPN start because broadcast exemption window closed during profile lookup")
                return
            }

            Log.i(TAG, "Boot/update auto-start preconditions met, launching WelbebexVpnService")
            WelbebexVpnService.start(context)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Returning before goAsync lets the broadcast finish normally.
        val action = intent.action ?: return
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            Log.w(TAG, "Ignoring unsupported broadcast action: $action")
            return
        }

        Log.i(TAG, "Received broadcast action: $action")
        val appContext = context.applicationContext
        // Keeps the broadcast alive after onReceive returns, until the worker or the watchdog
        // calls finish.
        val pendingResult = goAsync()
        // Whichever path moves this from false to true owns finishing the pending result, and the
        // worker reads it as its timeout signal.
        val completionState = AtomicBoolean(false)
        // SupervisorJob keeps a failure in one child from cancelling the other, and both paths
        // cancel the whole scope when they end.
        val workerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // lateinit because the watchdog refers to workJob before it is assigned, and the watchdog
        // only reads it after its delay.
        lateinit var workJob: Job
        // Watchdog: closes the pending result if handling takes longer than the broadcast time budget.
        val timeoutJob =
            workerScope.launch {
                delay(PENDING_RESULT_TIMEOUT_MS)
                if (completionState.compareAndSet(false, true)) {
                    Log.w(
                        TAG,
                        "Timed out handling broadcast action: $action; " +
                            "cancelling worker before closing exemption"
                    )
                    workJob.cancel()
                    runCatching { pendingResult.finish() }
                    workerScope.cancel()
                }
            }
        workJob =
            workerScope.launch(start = CoroutineStart.LAZY) {
                try {
                    handleBroadcast(appContext, action) { completionState.get() }
                } catch (error: CancellationException) {
                    Log.w(TAG, "Cancelled broadcast handling due to timeout: $action")
                    // Rethrown so that cancellation completes and finally still runs.
                    throw error
                } catch (error: Throwable) {
                    // Other errors are logged and swallowed so the pending result is still
                    // finished in finally.
                    Log.e(TAG, "Error handling broadcast action: $action", error)
                } finally {
                    timeoutJob.cancel()
                    // This fails if the watchdog has already finished the result, so finish is
                    // never called twice.
                    if (completionState.compareAndSet(false, true)) {
                        runCatching { pendingResult.finish() }
                    }
                    workerScope.cancel()
                }
            }
        workJob.start()
    }
}
