/*
 * Checks that tunnel settings edited on the VPN tunnel screen reach the VPN. The MTU goes through
 * VpnService.Builder, recorded by the RecordingTunBuilder shadow. The stack goes through the tun
 * section of the config the core loads. Each test composes VpnTunnelDestination over a
 * MainAppState, edits a value through the UI, then starts the service under Robolectric with
 * VpnStartProbe and reads back what that start used.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.BackupDialogState
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.SubScreen
import com.github.welbebex.android.ui.VpnTunnelDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingTunBuilder::class])
class VpnTunnelScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun mtuChangeIsSavedAndReachesTheNextVpnStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val state = MainAppState(SettingsManager(app), 2, listOf(SubScreen.VPN_TUNNEL), null, null,
            BackupDialogState(), { _, _ -> }, {}, {}, {}, {})
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                VpnTunnelDestination(state, VpnState.Status.STOPPED, false, app, rememberCoroutineScope())
            }
        }
        // 9000 is the MTU the screen shows before the edit; clicking it opens the text field that
        // the next line fills.
        compose.onNodeWithText("9000").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("1400")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("1400").assertExists()
        assertEquals(1400, SettingsManager(app).tunMtu)

        // startVpn resets the recorded MTU to null before starting, so 1400 here can only come
        // from this start's setMtu call.
        VpnStartProbe.startVpn(app)
        assertEquals(1400, VpnStartProbe.mtu)
    }

    @Test
    fun stackReachesTheCoreAtLoadAndAChangeRestartsTheRunningVpnWithIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val state = MainAppState(SettingsManager(app), 2, listOf(SubScreen.VPN_TUNNEL), null, null,
            BackupDialogState(), { _, _ -> }, {}, {}, {}, {})
        compose.setContent {
            // Collects the service's state, so the screen recomposes as the VPN starts, restarts
            // and stops.
            val status = WelbebexVpnService.vpnState.collectAsState().value.status
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                VpnTunnelDestination(state, status, status == VpnState.Status.RUNNING, app, rememberCoroutineScope())
            }
        }
        VpnStartProbe.startVpn(app) { vpn ->
            assertEquals(mapOf("stack" to "gvisor"), VpnStartProbe.loadedConfig()["tun"])
            compose.onNodeWithText("gVisor").performClick()
            compose.onNodeWithText("System").performClick()
            // The running VPN asks for a restart, which loads the profile again.
            vpn.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
            // The status alone would already read RUNNING from before the restart, so the wait
            // also needs the reloaded config to carry the system stack.
            VpnStartProbe.idleUntil {
                WelbebexVpnService.vpnState.value.status == VpnState.Status.RUNNING &&
                    VpnStartProbe.loadedConfig()["tun"] == mapOf("stack" to "system")
            }
        }
    }
}
