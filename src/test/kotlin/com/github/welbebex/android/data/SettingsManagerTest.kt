/*
 * Tests SettingsManager storage. The LAN password is written encrypted when FakeAndroidKeyStore is
 * installed and refused without it. Clearing saved node selections is limited to one profile id.
 * The key store is installed inside the test that needs it and removed after every test, so the
 * refusal test sees none.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun tearDown() {
        FakeAndroidKeyStore.uninstall()
        invalidateCachedKeystoreKey()
    }

    @Test
    fun lanPasswordIsStoredEncryptedAndReadBack() {
        FakeAndroidKeyStore.install()
        SettingsManager(context).allowLanPassword = "lan-secret"

        // A new instance reads from preferences rather than from the writer's memory.
        val reread = SettingsManager(context)
        assertEquals("lan-secret", reread.allowLanPassword)
        assertEquals(LanPasswordState.AVAILABLE, reread.readAllowLanPasswordResult().state)
        // No stored preference value contains the plain password.
        assertFalse(reread.prefs.all.values.any { it.toString().contains("lan-secret") })
    }

    @Test
    fun lanPasswordIsRefusedWithoutKeyStore() {
        val settings = SettingsManager(context)
        // Without the key store the setter throws, and the state afterwards is NONE, so nothing
        // was stored.
        assertThrows(IllegalStateException::class.java) { settings.allowLanPassword = "lan-secret" }
        assertEquals(LanPasswordState.NONE, settings.readAllowLanPasswordResult().state)
    }

    @Test
    fun clearingSelectedNodesTouchesOnlyThatProfile() {
        val settings = SettingsManager(context)
        // "ab" starts with "a", so this checks that clearing is not done by a bare prefix match.
        settings.prefs.edit()
            .putString(SettingsManager.selectedNodeKey("a", "Proxy"), "n1")
            .putString(SettingsManager.selectedNodeKey("ab", "Proxy"), "n2")
            .apply()
        settings.clearSelectedNodesForProfile("a")
        assertEquals(null, settings.prefs.getString(SettingsManager.selectedNodeKey("a", "Proxy"), null))
        assertEquals("n2", settings.prefs.getString(SettingsManager.selectedNodeKey("ab", "Proxy"), null))
    }
}
