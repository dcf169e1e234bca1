/*
 * Each test runs with WelbebexVpnService really started under Robolectric on a profile whose hosts
 * entry maps probe.test to 10.9.8.7. Afterwards the service is torn down, and the test waits on
 * vpnState in both directions. startVpn imports and selects the profile, asks the service to
 * start, builds the service from the recorded start intent and delivers that command; awaitStatus
 * pumps the main looper until the state reports the wanted status. The tests cover four cases. A
 * lookup is answered from the hosts entry. Debug logging holds only while the DNS screen is shown.
 * A saved nameserver reaches the config the core loaded. The IPv6 switch reverts when the reload
 * fails.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.Clash
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.components.CupertinoToast
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/** The DNS screen and DNS settings against a running VPN whose core is the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingTunBuilder::class])
class DnsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vpn: ServiceController<WelbebexVpnService>

    @Before
    fun startVpn() {
        // Clears the cached profile list, so the profile imported below is the one found.
        ProfileStore.invalidateProfilesCache()
        // A null prepare result means no consent screen is needed, so the start goes ahead.
        ShadowVpnService.setPrepareResult(null)
        val profile = File(app.cacheDir, "dns.yaml").apply { writeText(PROFILE) }
        SettingsManager(app).selectedProfileId = ConfigManager.importProfileFromUri(app, Uri.fromFile(profile)).getOrThrow().id
        WelbebexVpnService.start(app)
        // The service is built from the intent the start call recorded, created, and then handed
        // that command with no flags as start id 1.
        vpn = Robolectric.buildService(WelbebexVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        awaitStatus(VpnState.Status.RUNNING)
    }

    @After
    fun stopVpn() {
        // Waits for STOPPED, so the next test starts from a stopped service.
        vpn.destroy()
        awaitStatus(VpnState.Status.STOPPED)
    }

    @Test
    fun lookupThroughTheCoreListsTheRecord() {
        compose.setContent { DnsScreen(onOpenSettings = {}, onBack = {}) }
        // The first field is the diagnostics query, the second the list's search.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("probe.test")
        compose.onNodeWithText("Look up").performClick()
        // The lookup runs through the core in the background, so the test polls for the address
        // from the hosts entry.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("10.9.8.7").fetchSemanticsNodes().isNotEmpty() }
        // One node with both texts shows that the record row pairs the name with its address.
        compose.onNode(hasText("probe.test") and hasText("10.9.8.7")).assertExists()
    }

    @Test
    fun leavingTheScreenEndsItsDebugLogging() {
        // Flipping this to false removes the screen from the composition.
        var shown by mutableStateOf(true)
        compose.setContent { if (shown) DnsScreen(onOpenSettings = {}, onBack = {}) }
        // The core runs at debug level while the screen is shown.
        compose.waitUntil(10_000) { Bridge.config?.logLevel == "debug" }
        shown = false
        compose.waitForIdle()
        // Once the screen is gone, the level returns to the one saved in settings.
        compose.waitUntil(10_000) { Bridge.config?.logLevel == SettingsManager(app).logLevel }
    }

    @Test
    fun savedNameserversReachTheReloadedCore() {
        val settings = SettingsManager(app)
        compose.setContent {
            // Remembered, so the screen shows the saved value after each save.
            var servers by remember { mutableStateOf(settings.dnsNameservers) }
            // What the shell's DnsSettingsDestination does with a save: store, then reload.
            DnsSettingsScreen(true, {}, servers, settings.dnsFallbackServers, false, { s, f, b ->
                servers = s
                settings.dnsNameservers = s
                settings.dnsFallbackServers = f
                settings.blockThirdPartyDns = b
                // Blocks until the reload is done, so by the time waitForIdle returns, the new
                // config file has been written.
                runBlocking { ClashCore.reloadActiveConfig(app) }
            }, {})
        }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("https://dns.example.test/dns-query")
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()
        // The profile as ClashCore handed it to the core.
        val loaded = File(Clash.home, "config.yaml").readText()
        // The file's content is the failure message, so a failing run shows what the core
        // received.
        check("https://dns.example.test/dns-query" in loaded) { loaded }
    }

    @Test
    fun failingReloadPutsIpv6Back() {
        // A no-op save with empty server lists; only the IPv6 switch is exercised.
        compose.setContent { DnsSettingsScreen(true, {}, "", "", false, { _, _, _ -> }, {}) }
        // The selected profile now holds YAML the core refuses, so the reload fails.
        ConfigManager.getProfiles(app).single().file.writeText("proxy-groups:\n  - {name: G, type: select, proxies: [gone]}\n")
        // Index 1 is the IPv6 switch; turning it on asks for a reload, which fails on the broken
        // profile.
        compose.onAllNodes(isToggleable())[1].performClick()
        // The saved setting goes back to off once the failed reload is handled.
        compose.waitUntil(10_000) { !SettingsManager(app).dnsIpv6Enabled }
        compose.onAllNodes(isToggleable())[1].assertIsOff()
        assertFalse(SettingsManager(app).dnsIpv6Enabled)
        // The failure is reported through the toast.
        assertEquals("Failed to reload the core", CupertinoToast.currentToast.value?.message)
    }

    private fun awaitStatus(status: VpnState.Status) {
        // 20 seconds, since starting or stopping the service takes longer than the screens'
        // 10-second waits.
        val deadline = System.currentTimeMillis() + 20_000
        while (WelbebexVpnService.vpnState.value.status != status) {
            check(System.currentTimeMillis() < deadline) { "VPN not $status: ${WelbebexVpnService.vpnState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private companion object {
        /**
         * No proxies and a single MATCH,DIRECT rule; the hosts entry is the record the lookup test
         * expects.
         */
        const val PROFILE = """
proxies: []
hosts:
  probe.test: 10.9.8.7
rules:
  - MATCH,DIRECT
"""
    }
}
