/*
 * Drives the Dashboard tab with its real state holders over a profile loaded into the core
 * stand-in: the VPN switch asks to start the VPN, a quick node tap selects the node in the core,
 * a shortcut opens its sub-screen and the mode row picks a tunnel mode, and the shortcut grid
 * reorders by a long-press drag and adds a hidden shortcut back.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.service.WelbebexVpnService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class DashboardScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Records the navigation callbacks in the order they fire.
     */
    private val opened = mutableListOf<String>()
    private val modes = mutableListOf<TunnelMode>()
    /**
     * The last order the grid handed to its save callback.
     */
    private var savedOrder = emptyList<String>()
    /**
     * All shortcuts by default; a test may narrow it before showDashboard, and the grid's callback
     * writes changes back here.
     */
    private var visible = DashboardShortcutIds.toSet()

    @Before
    fun loadProfile() {
        val profile = File(context.filesDir, "dash.yaml")
        profile.writeText(
            """
            proxies:
              - {name: up, type: ss, server: 127.0.0.1, port: 1}
              - {name: down, type: ss, server: 127.0.0.1, port: 2}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [up, down]}
            rules:
              - MATCH,Proxy
            """.trimIndent(),
        )
        assertTrue(runBlocking { ClashCore.prepareAndLoadProfile(context, profile, "dash") }.isSuccess)
    }

    @After
    fun unload() = ClashCore.unload()

    /** The screen as the shell feeds it, with the main group read from the core. */
    private fun showDashboard() {
        // Read from the core before composing; the !! fails the test at once if the group did not
        // load.
        val group = ClashCore.queryGroup("Proxy")!!
        compose.setContent {
            val vpn = WelbebexVpnService.vpnState.collectAsState()
            // Kept in remembered state so the grid recomposes after each change, and copied into
            // visible and savedOrder for the assertions; the order starts empty.
            var shown by remember { mutableStateOf(visible) }
            var order by remember { mutableStateOf(emptyList<String>()) }
            // The switch really starts WelbebexVpnService and a node pick really patches the
            // core's selector, since those effects are what the tests check. Mode picks and
            // navigation are only recorded.
            DashboardScreen(
                DashboardStatusState(vpn.value.status, null, "", vpn, TunnelMode.RULE, "Home", 7890),
                DashboardProxySummary("Proxy", group.proxies, emptyMap(), group.now!!, 2, 1),
                DashboardShortcutsState(
                    shown,
                    order,
                    { shown = it; visible = it },
                    { order = it; savedOrder = it },
                ),
                DashboardActions({ WelbebexVpnService.start(context) }, { modes += it }, { g, p -> ClashCore.patchSelector(g, p) }, {}),
                DashboardNavigation(
                    { opened += "profiles" },
                    { opened += "routing" },
                    { opened += "dns" },
                    { opened += "rules" },
                    { opened += "requests" },
                    { opened += "logs" },
                    { opened += "share" },
                ),
                rememberScrollState(),
            )
        }
    }

    @Test
    fun switchAsksToStartTheVpn() {
        showDashboard()
        // onNode needs exactly one match, so the VPN switch must be the only toggleable node on
        // the screen.
        compose.onNode(isToggleable()).performClick()
        // Robolectric records the start intent instead of running the service, so the test checks
        // the intent's class and action.
        val started = shadowOf(context).nextStartedService
        assertEquals(WelbebexVpnService::class.java.name, started.component!!.className)
        assertEquals(WelbebexVpnService.ACTION_START, started.action)
    }

    @Test
    fun quickNodeTapSelectsItInTheCore() {
        showDashboard()
        assertEquals("up", ClashCore.queryGroup("Proxy")!!.now)
        // Opens the node sheet that lists the group's proxies.
        compose.onNodeWithText("Nodes").performClick()
        compose.onNodeWithText("down").performClick()
        // Lets the pick reach the core before the selection is read back.
        compose.waitForIdle()
        assertEquals("down", ClashCore.queryGroup("Proxy")!!.now)
        // The sheet closes once a node is picked.
        compose.onNodeWithText("down").assertDoesNotExist()
    }

    @Test
    fun shortcutOpensItsScreenAndModeRowPicksAMode() {
        showDashboard()
        compose.onNodeWithText("Rules").performScrollTo().performClick()
        compose.onNodeWithText("Logs").performScrollTo().performClick()
        // Both shortcuts fired, in the order they were tapped.
        assertEquals(listOf("rules", "logs"), opened)

        compose.onNodeWithText("Outbound mode").performClick()
        compose.onNodeWithText("Global").performClick()
        assertEquals(listOf(TunnelMode.GLOBAL), modes)
    }

    @Test
    fun shortcutsReorderByDragAndComeBackFromTheAddSheet() {
        // DNS is hidden before composing, because shown copies visible when it is first
        // remembered.
        visible = DashboardShortcutIds.toSet() - "dns"
        showDashboard()
        // Profiles sits right of Nodes; a long press then a drag one column left swaps them.
        val pitch = compose.onNodeWithText("Profiles").fetchSemanticsNode().boundsInRoot.left -
            compose.onNodeWithText("Nodes").fetchSemanticsNode().boundsInRoot.left
        // The press is held 100 ms past the long-press timeout to start the drag. Ten moves of a
        // tenth of the pitch add up to one column left; for example, a 100 px pitch gives ten
        // moves of 10 px.
        compose.onNodeWithText("Profiles").performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(10) { moveBy(Offset(-pitch / 10f, 0f)) }
            up()
        }
        compose.waitForIdle()
        // Profiles now comes before Nodes in the saved order.
        assertEquals(listOf("profiles", "nodes"), savedOrder.take(2))

        // Edit mode shows the Add shortcut button, which is then scrolled into view.
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Add shortcut").performScrollTo().performClick()
        // The sheet's title says "Add shortcut" too; the hidden DNS row's button comes last.
        val adds = compose.onAllNodesWithText("Add shortcut")
        adds[adds.fetchSemanticsNodes().lastIndex].performClick()
        // Adding the hidden DNS shortcut back makes every shortcut visible again.
        assertEquals(DashboardShortcutIds.toSet(), visible)
    }
}
