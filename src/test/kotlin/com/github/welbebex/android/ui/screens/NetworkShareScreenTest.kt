/*
 * Drives the network share destination under Robolectric with a fake Android keystore that each
 * test installs itself. One test saves a LAN password and checks that it reads back trimmed, while
 * no stored preference holds it as plain text. The other turns sharing on, saves a password, and
 * checks that the config loaded on VPN start carries user:password authentication, and then
 * carries none once sharing is off.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.FakeAndroidKeyStore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.invalidateCachedKeystoreKey
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.BackupDialogState
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.NetworkShareDestination
import com.github.welbebex.android.ui.SubScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NetworkShareScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() {
        // Uninstalling the fake keystore and dropping the cached key after every test means a
        // later test starts with neither.
        FakeAndroidKeyStore.uninstall()
        invalidateCachedKeystoreKey()
    }

    @Test
    fun lanPasswordIsStoredEncryptedAndReadBack() {
        FakeAndroidKeyStore.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val settings = SettingsManager(context)
        // The sub-screen stack holds only NETWORK_SHARE and every callback does nothing, so only
        // this screen is exercised.
        val state = MainAppState(settings, 2, listOf(SubScreen.NETWORK_SHARE), null, null,
            BackupDialogState(), { _, _ -> }, {}, {}, {}, {})
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                NetworkShareDestination(state, VpnState.Status.STOPPED, false, context, rememberCoroutineScope())
            }
        }
        // The surrounding spaces test trimming: " lan-pass-1 " must be stored as "lan-pass-1".
        compose.onNode(hasSetTextAction()).performTextReplacement(" lan-pass-1 ")
        compose.onNodeWithText("Save").performClick()

        // A new SettingsManager reads from storage, so this checks the saved value rather than one
        // held by the instance used on screen.
        assertEquals("lan-pass-1", SettingsManager(context).allowLanPassword)
        // Scanning every preference value for the plain text shows the password is not kept
        // readable in any entry.
        assertFalse(settings.prefs.all.values.any { "lan-pass-1" in it.toString() })
        // Saved: nothing left to save, and the proxy's ip:port is listed with the mixed port.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.onNodeWithText(":7890", substring = true).performScrollTo().assertExists()
    }

    @Test
    @Config(shadows = [RecordingTunBuilder::class])
    fun aSavedPasswordReachesTheCoreAsTheShownUserWhileSharingIsOn() {
        FakeAndroidKeyStore.install()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val state = MainAppState(SettingsManager(app), 2, listOf(SubScreen.NETWORK_SHARE), null, null,
            BackupDialogState(), { _, _ -> }, {}, {}, {}, {})
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                NetworkShareDestination(state, VpnState.Status.STOPPED, false, app, rememberCoroutineScope())
            }
        }
        // The screen's single toggle turns LAN sharing on before the password is typed.
        compose.onNode(isToggleable()).performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("lan-pass-2")
        compose.onNodeWithText("Save").performClick()
        // The user name the core is given shows beside the password.
        compose.onNodeWithText("User name").assertExists()
        compose.onNodeWithText("welbebex").assertExists()
        VpnStartProbe.startVpn(app)
        // Authentication is a one-item list holding the shown user name and the password joined by
        // a colon.
        assertEquals(listOf("welbebex:lan-pass-2"), VpnStartProbe.loadedConfig()["authentication"])

        // Sharing off (which also drops the password): the core asks for none.
        compose.onNode(isToggleable()).performClick()
        VpnStartProbe.startVpn(app)
        // Toggling again turns sharing off, and the next VPN start loads a config with no
        // authentication key at all.
        assertNull(VpnStartProbe.loadedConfig()["authentication"])
    }
}
