package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkShareScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() {
        FakeAndroidKeyStore.uninstall()
        invalidateCachedKeystoreKey()
    }

    @Test
    fun lanPasswordIsStoredEncryptedAndReadBack() {
        FakeAndroidKeyStore.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val settings = SettingsManager(context)
        var password by mutableStateOf(settings.allowLanPassword)
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                // Storing as the shell's NetworkShareDestination does.
                NetworkShareScreen(false, password, {}, { password = it; settings.allowLanPassword = it },
                    VpnState.Status.STOPPED, 7890, {})
            }
        }
        compose.onNode(hasSetTextAction()).performTextReplacement(" lan-pass-1 ")
        compose.onNodeWithText("Save").performClick()

        assertEquals("lan-pass-1", SettingsManager(context).allowLanPassword)
        assertFalse(settings.prefs.all.values.any { "lan-pass-1" in it.toString() })
        // Saved: nothing left to save, and the proxy's ip:port is listed with the mixed port.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.onNodeWithText(":7890", substring = true).performScrollTo().assertExists()
    }
}
