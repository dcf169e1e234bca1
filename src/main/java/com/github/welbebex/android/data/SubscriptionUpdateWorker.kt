/*
 * Refreshes subscription profiles as WorkManager background work. doWork reads the stored profiles
 * once, and if none qualifies for automatic update it cancels the periodic work and reports
 * success. Otherwise it wraps settings, VPN state, download, core reload, archiving, rollback,
 * logging and the clock as functions in UpdateDependencies. It then passes them, with the attempt
 * count, to runUpdatePass, whose Result it returns.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class SubscriptionUpdateWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Each side effect of an update pass is a function here, so runUpdatePass reaches the managers
     * only through these callbacks.
     */
    data class UpdateDependencies(
        val loadProfiles: () -> List<ProfileItem>,
        val selectedProfileId: () -> String?,
        val isVpnRunning: () -> Boolean,
        val updateSubscription: suspend (ProfileItem, String) -> SubscriptionResult,
        val reloadActiveConfig: suspend () -> Unit,
        val archiveKnownGoodVersion: (String) -> Unit,
        val rollbackSubscriptionUpdate: (String) -> Boolean,
        val log: (Boolean, String, String) -> Unit,
        val nowMs: () -> Long
    )

    enum class FailureKind {
        TRANSIENT,
        PERMANENT,
        CANCELLED
    }

    override suspend fun doWork(): Result {
        val settingsManager = SettingsManager(applicationContext)

        // loadProfiles later returns this same list, so the pass works on the snapshot that was
        // checked here.
        val profiles = ConfigManager.getProfiles(applicationContext)
        if (!hasAutoUpdateProfiles(profiles)) {
            // Nothing left to update automatically: stop the periodic work, ignoring any failure
            try {
                cancel(applicationContext)
            } catch (_: Throwable) {
            }
            return Result.success()
        }

        val dependencies = UpdateDependencies(
            loadProfiles = { profiles },
            selectedProfileId = { settingsManager.selectedProfileId },
            isVpnRunning = { MainApp.state.isRunning },
            updateSubscription = { profile, baseDir ->
                ConfigManager.updateSubscription(
                    context = applicationContext,
                    profile = profile,
                    baseDir = baseDir
                )
            },
            reloadActiveConfig = {
                MainApp.instance.reloadCoreWithRollback(applicationContext)
            },
            archiveKnownGoodVersion = { profileId ->
                ConfigManager.archiveKnownGoodVersion(applicationContext, profileId)
            },
            rollbackSubscriptionUpdate = { profileId ->
                ConfigManager.rollbackSubscriptionUpdate(applicationContext, profileId)
            },
            log = ::logAttempt,
            nowMs = { System.currentTimeMillis() }
        )
        // runAttemptCount is 0 on the first run and grows by one with each WorkManager retry.
        return runUpdatePass(
            dependencies = dependencies,
            attemptCount = runAttemptCount
        )
    }

    companion object {
        /**
         * Captures the three digits after HTTP, allowing an optional word, an ASCII or full-width
         * colon and spaces between, so "HTTP: 503" yields 503.
         */
        private val HTTP_STATUS_REGEX = Regex("""HTTP(?:\s*错误)?\s*[:：]?\s*(\d{3})""")
    }
}
