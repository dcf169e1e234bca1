/*
 * Runs the native core for real and loads two profiles: a good one whose log line mentions 0
 * proxies, and a broken one whose error names the missing proxy. It then drives the logs screen to
 * check that both lines appear, that the Error filter keeps only the error, and that clearing
 * through More and its confirmation empties the list.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.ClashCoreLogcat
import com.github.welbebex.android.data.LogRepository
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun coreLogsShowFilteredByLevelAndAreCleared() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Clearing first keeps earlier tests' lines out, so only this test's loads can satisfy the
        // waits below.
        LogRepository.clear()
        val good = File(context.filesDir, "good.yaml").apply { writeText("proxies: []\nrules:\n  - MATCH,DIRECT\n") }
        // Valid YAML the core itself refuses: the group names a proxy that does not exist.
        val broken = File(context.filesDir, "broken.yaml").apply {
            writeText("proxies: []\nproxy-groups:\n  - {name: G, type: select, proxies: [nowhere]}\n")
        }
        // Wired as ClashCore.init wires it: the core's log lines reach LogRepository through ClashCoreLogcat.
        Bridge.nativeInit(context.filesDir.absolutePath, "test")
        Bridge.nativeSubscribeLogcat(ClashCoreLogcat())
        // Loads run one after another, and each await returns once the core completes the
        // deferred. runCatching keeps the broken profile's failed load from failing the test,
        // since only its log line is checked.
        for (profile in listOf(good, broken)) {
            val done = CompletableDeferred<String?>()
            Bridge.nativeLoad(done, profile.absolutePath)
            runBlocking { runCatching { done.await() } }
        }
        compose.setContent { LogsScreen(onBack = {}) }
        // Lines reach the screen asynchronously, so this polls for up to 5,000 ms for the error
        // line before asserting anything.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("proxy nowhere not found", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("0 proxies", substring = true).assertExists()

        compose.onNodeWithContentDescription("Log level").performClick()
        compose.onNodeWithText("Error").performClick()
        // With Error chosen, the good profile's line is hidden while the error line stays, so the
        // filter drops that line rather than everything.
        compose.onNodeWithText("0 proxies", substring = true).assertDoesNotExist()
        compose.onNodeWithText("proxy nowhere not found", substring = true).assertExists()

        compose.onNodeWithText("More").performClick()
        compose.onNodeWithText("Clear logs").performClick()
        // The confirmation's own button carries the same label.
        compose.onAllNodesWithText("Clear logs").onLast().performClick()
        // The clear may finish after the click returns, so the test waits for the empty-state text
        // instead of asserting at once.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("No logs yet").fetchSemanticsNodes().isNotEmpty() }
    }
}
