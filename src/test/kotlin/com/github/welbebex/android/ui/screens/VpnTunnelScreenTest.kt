package com.github.welbebex.android.ui.screens

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.LocalAppLanguage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingTunBuilder::class])
class VpnTunnelScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun mtuChangeIsSavedAndReachesTheNextVpnStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val settings = SettingsManager(app)
        var state by mutableStateOf(
            VpnTunnelUiState(settings.tunStack, settings.tunMtu, settings.mixedPort, settings.ipv6Enabled,
                settings.allowBypassEnabled, settings.allowPrivateSubscriptionHosts, settings.bootOnStartup),
        )
        // Saving as the shell's VpnTunnelDestination does through MainAppState.
        val callbacks = VpnTunnelCallbacks(
            onTunStackChange = {},
            onTunMtuChange = { settings.tunMtu = it; state = state.copy(tunMtu = it) },
            onIpv6EnabledChange = {},
            onAllowBypassEnabledChange = {},
            onMixedPortChange = {},
            onAllowPrivateSubscriptionsChange = {},
            onAutoBootOnStartupChange = {},
        )
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides "en") { VpnTunnelScreen(state, callbacks) {} }
        }
        compose.onNodeWithText("9000").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("1400")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("1400").assertExists()

        VpnStartProbe.startVpn(app)
        assertEquals(1400, VpnStartProbe.mtu)
    }
}
