/*
 * Refreshes subscription profiles as WorkManager background work. doWork reads the stored profiles
 * once, and if none qualifies for automatic update it cancels the periodic work and reports
 * success. Otherwise it wraps settings, VPN state, download, core reload, archiving, rollback,
 * logging and the clock as functions in UpdateDependencies. It then passes them, with the attempt
 * count, to runUpdatePass, whose Result it returns.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.github.welbebex.android.core.ClashCore
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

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
            isVpnRunning = { ClashCore.isCoreLoaded() },
            updateSubscription = { profile, baseDir ->
                ConfigManager.updateSubscription(
                    context = applicationContext,
                    profile = profile,
                    baseDir = baseDir
                )
            },
            reloadActiveConfig = {
                check(ClashCore.reloadActiveConfig(applicationContext)) { "配置重载失败" }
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

        private const val WORK_NAME = "subscription_auto_update"
        /** A pass that found transient failures is retried this many times before giving up. */
        private const val MAX_RETRIES = 3

        fun hasAutoUpdateProfiles(profiles: List<ProfileItem>): Boolean =
            profiles.any { it.autoUpdate && !it.url.isNullOrBlank() }

        /**
         * Schedules the periodic update while some profile auto-updates (every shortest interval
         * of those profiles, at least WorkManager's 15 minutes, on a connected network), and
         * cancels it otherwise.
         */
        @JvmStatic
        fun syncSchedule(context: Context) {
            val profiles = ConfigManager.getProfiles(context).filter { it.autoUpdate && !it.url.isNullOrBlank() }
            if (profiles.isEmpty()) {
                cancel(context)
                return
            }
            val minutes = profiles.minOf { it.autoUpdateInterval }.toLong().coerceAtLeast(15L)
            val request = PeriodicWorkRequestBuilder<SubscriptionUpdateWorker>(minutes, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }

        /** TRANSIENT for network trouble and HTTP 408, 429 and 5xx; PERMANENT for anything else. */
        internal fun classifyFailure(failure: SubscriptionResult.Failure): FailureKind {
            if (failure.cause is CancellationException) return FailureKind.CANCELLED
            val status = HTTP_STATUS_REGEX.find(failure.message)?.groupValues?.get(1)?.toIntOrNull()
            return when {
                status != null -> if (status == 408 || status == 429 || status >= 500) FailureKind.TRANSIENT else FailureKind.PERMANENT
                failure.cause is IOException && failure.cause !is SsrfBlockedException -> FailureKind.TRANSIENT
                else -> FailureKind.PERMANENT
            }
        }

        /**
         * Updates every auto-update profile whose interval has passed. When the updated profile is
         * the active one and the VPN runs, the core reloads it: success archives it as known good,
         * failure rolls the file back. Transient failures ask WorkManager to retry the pass.
         */
        suspend fun runUpdatePass(dependencies: UpdateDependencies, attemptCount: Int): Result {
            val now = dependencies.nowMs()
            val due = dependencies.loadProfiles().filter { profile ->
                profile.autoUpdate && !profile.url.isNullOrBlank() &&
                    now - profile.lastUpdated >= profile.autoUpdateInterval * 60_000L
            }
            var retry = false
            for (profile in due) {
                val baseDir = profile.file.parentFile?.path ?: continue
                when (val result = dependencies.updateSubscription(profile, baseDir)) {
                    is SubscriptionResult.Success -> {
                        if (profile.id == dependencies.selectedProfileId() && dependencies.isVpnRunning()) {
                            try {
                                dependencies.reloadActiveConfig()
                                dependencies.archiveKnownGoodVersion(profile.id)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                val rolledBack = dependencies.rollbackSubscriptionUpdate(profile.id)
                                if (rolledBack) runCatching { dependencies.reloadActiveConfig() }
                                dependencies.log(false, profile.name, "新配置加载失败，${if (rolledBack) "已回滚" else "无法回滚"}：${e.message}")
                                continue
                            }
                        }
                        dependencies.log(true, profile.name, "更新成功")
                    }
                    is SubscriptionResult.Failure -> {
                        val kind = classifyFailure(result)
                        if (kind == FailureKind.CANCELLED) throw CancellationException(result.message)
                        if (kind == FailureKind.TRANSIENT) retry = true
                        dependencies.log(false, profile.name, result.message)
                    }
                }
            }
            return if (retry && attemptCount < MAX_RETRIES) Result.retry() else Result.success()
        }

        /** Writes one update attempt to the in-app log and logcat. */
        fun logAttempt(success: Boolean, profileName: String, message: String) {
            val line = "订阅 [$profileName] 自动更新${if (success) "" else "失败"}：$message"
            Log.i("SubscriptionUpdate", line)
            LogRepository.addLog(if (success) "info" else "warning", line, false)
        }
    }
}
