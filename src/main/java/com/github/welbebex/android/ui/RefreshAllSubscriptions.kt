/*
 * Refreshes every remote subscription in parallel, at most three at a time, then counts successes
 * and failures. When any refresh succeeds, it bumps the profile epoch, cancels speed tests and
 * reloads profiles.
 */
package com.github.welbebex.android.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class RefreshAllSubscriptions(
    private val model: ProxiesViewModel,
    private val remoteSubs: ArrayList<Any?>,
    private val coreActive: Boolean,
) {

    suspend fun invokeSuspend() {
        try {
            // At most three subscriptions are refreshed at the same time
            val semaphore = Semaphore(3)
            val results = coroutineScope {
                remoteSubs.map { sub ->
                    async { semaphore.withPermit { model.refreshSubscription(sub) } }
                }.awaitAll()
            }
            val successCount = results.count { (_, success) -> success }
            val failedCount = results.size - successCount
            // True only when a successful result carries the selected id. For example, results (a,
            // true) and (b, false) with b selected give false.
            val changedSelectedProfile = results.any { (id, success) ->
                success && id == model.selectedProfileId
            }
            if (successCount > 0) {
                model.profileScopeEpoch.incrementAndGet()
                model.cancelSpeedTests()
                if (changedSelectedProfile) {
                    model.invalidateDelayCache(model.selectedProfileId, true)
                }
                model.reloadProfilesInternal()
            }
            if (changedSelectedProfile && coreActive) {
                // If reloading with rollback fails, this returns early and no summary is shown.
                if (!model.reloadActiveProfileWithRollback(model.selectedProfileId.orEmpty())) return
            }
            model.showBatchUpdateSummary(successCount, failedCount)
        } finally {
            // Runs on every exit, including the early return and thrown errors, so the
            // refreshing-all flag is cleared.
            model.isRefreshingAll = false
        }
    }
}
