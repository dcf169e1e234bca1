/*
 * Runs the request log screen against connections tracked by Bridge, after loading a profile so
 * that the screen's stream from the controller has data. Two connections go to a local listening
 * socket: one through node-a and Proxy, one through DIRECT. The test checks that both rows and
 * their matched rules appear, and that the Direct filter hides the proxied row. It then checks
 * that closing direct.example from its detail sheet removes only that connection from
 * Bridge.connections.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.service.VpnState
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestLogsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Bound to port 0, so the system picks a free port. Nothing ever accepts on it, but connects
     * still complete through the listen backlog.
     */
    private val target = ServerSocket(0)

    @After
    fun tearDown() {
        Bridge.closeConnections(null)
        target.close()
    }

    @Test
    fun standInConnectionsShowFilterByOutboundAndCloseOnTheCore() {
        val profile = File(context.filesDir, "requests.yaml").apply { writeText("proxies: []\nrules:\n  - DOMAIN-KEYWORD,direct,DIRECT\n  - MATCH,DIRECT\n") }
        // Loading starts the request log's stream from the core's controller.
        runBlocking { ClashCore.prepareAndLoadProfile(context, profile, null).getOrThrow() }
        openConnection("proxied.example", listOf("node-a", "Proxy"))
        openConnection("direct.example", listOf("DIRECT"))

        compose.setContent { RequestLogsScreen(VpnState.Status.RUNNING, onBack = {}) }
        awaitText("proxied.example")
        awaitText("direct.example")
        // Each row names the rule of the profile that the core matched the connection by.
        awaitText("DOMAIN-KEYWORD(direct)")
        awaitText("MATCH")

        compose.onNodeWithContentDescription("Filter requests").performClick()
        // direct.example is the only connection whose chain is DIRECT, hence the count of 1 in the
        // filter label.
        compose.onNodeWithText("Direct (1)").performClick()
        compose.onNodeWithText("proxied.example", substring = true).assertDoesNotExist()

        compose.onNodeWithText("direct.example", substring = true).performClick()
        // The detail sheet scrolls; the close button sits at its end.
        compose.onNodeWithText("Close connection").performScrollTo().performClick()
        // Waits up to ten seconds for direct.example to leave the tracked connections; the next
        // line requires proxied.example to remain.
        compose.waitUntil(10_000) { Bridge.connections.values.none { it.host == "direct.example" } }
        check(Bridge.connections.values.any { it.host == "proxied.example" })
    }

    /** A connection the stand-in lists until the app closes it through the controller. */
    private fun openConnection(host: String, chains: List<String>) = thread(isDaemon = true) {
        // Connects to the test's listening socket and then blocks on read, which returns only when
        // data arrives or the socket closes. This keeps the connection open and listed. As a
        // daemon, the blocked thread does not hold the JVM open.
        Bridge.trackConnection(host, target.localPort, chains) { socket ->
            socket.connect(InetSocketAddress("127.0.0.1", target.localPort))
            socket.getInputStream().read()
        }
    }

    private fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}
