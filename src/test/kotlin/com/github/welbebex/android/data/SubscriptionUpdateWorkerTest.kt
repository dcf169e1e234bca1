/*
 * Runs SubscriptionUpdateWorker.runUpdatePass on plain JUnit, with every dependency passed in as a
 * lambda and the clock fixed. Three auto-updating profiles with a 60-minute interval have
 * different ages, and only due ones are fetched. Calls are recorded in order. The selected profile
 * is reloaded and then archived, or rolled back if the reload throws, and the failure text decides
 * between retry and success.
 */
package com.github.welbebex.android.data

import androidx.work.ListenableWorker
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SubscriptionUpdateWorkerTest {
    private val now = 100_000_000L

    /**
     * lastUpdated is the fixed now minus the age, for example 100,000,000 − 61 × 60,000 =
     * 96,340,000 for "active".
     */
    private fun profile(id: String, ageMinutes: Long) = ProfileItem(
        id = id, name = id, url = "https://example.com/$id", file = File("/profiles/$id.yaml"),
        lastUpdated = now - ageMinutes * 60_000L, autoUpdate = true, autoUpdateInterval = 60,
    )

    /**
     * "other" fails with the given message and every other profile succeeds; reload runs the
     * supplied block, so a test can make it throw.
     */
    private fun pass(failure: String, reload: () -> Unit, calls: MutableList<String>) = runBlocking {
        SubscriptionUpdateWorker.runUpdatePass(
            SubscriptionUpdateWorker.UpdateDependencies(
                loadProfiles = { listOf(profile("active", 61), profile("fresh", 5), profile("other", 120)) },
                selectedProfileId = { "active" },
                isVpnRunning = { true },
                updateSubscription = { p, _ ->
                    calls += "update:${p.id}"
                    if (p.id == "other") SubscriptionResult.Failure(failure, IOException(failure)) else SubscriptionResult.Success(p)
                },
                reloadActiveConfig = { reload() },
                archiveKnownGoodVersion = { calls += "archive:$it" },
                rollbackSubscriptionUpdate = { calls += "rollback:$it"; true },
                log = { _, _, _ -> },
                nowMs = { now },
            ),
            0,
        )
    }

    @Test
    fun dueProfilesUpdateAndTheActiveOneIsReloaded() {
        val calls = mutableListOf<String>()
        // A 503 failure gives retry. "fresh", 5 minutes old, is not due.
        assertEquals(ListenableWorker.Result.retry(), pass("HTTP 错误：503", {}, calls))
        // Only the selected profile is archived, after its reload succeeds; "other" is updated but
        // not reloaded.
        assertEquals(listOf("update:active", "archive:active", "update:other"), calls)
    }

    @Test
    fun aConfigTheCoreRejectsIsRolledBackAndAPermanentFailureIsNotRetried() {
        val calls = mutableListOf<String>()
        // The reload throws, so "active" is rolled back instead of archived, and a 404 failure
        // gives success rather than retry.
        assertEquals(ListenableWorker.Result.success(), pass("HTTP 错误：404", { error("bad config") }, calls))
        assertEquals(listOf("update:active", "rollback:active", "update:other"), calls)
    }
}
