/*
 * Sends ACTION_BOOT_COMPLETED to the app under Robolectric and checks what the receiver decides.
 * Each test starts with a freshly imported profile, VPN consent given and vpn_intent_active set.
 * With boot_on_startup set, the receiver starts the VPN service with ACTION_START. Without it, the
 * receiver clears vpn_intent_active and starts nothing. The receiver works in the background, so
 * the results are polled with awaitUntil.
 */
package com.github.welbebex.android.receiver

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.screens.VpnStartProbe
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The same preferences file the receiver reads, written directly so each flag is set before
     * the broadcast.
     */
    private val prefs = app.getSharedPreferences("welbebex_settings", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Clears the profile cache so the profile imported next is read fresh in this test.
        ProfileStore.invalidateProfilesCache()
        // The VPN consent has been given.
        ShadowVpnService.setPrepareResult(null)
        val file = File(app.cacheDir, "home.yaml").apply { writeText(VpnStartProbe.PROFILE) }
        ConfigManager.importProfileFromUri(app, Uri.fromFile(file)).getOrThrow()
        // commit rather than apply, so the flag is on disk before the broadcast is delivered.
        prefs.edit().putBoolean("vpn_intent_active", true).commit()
    }

    @Test
    fun bootStartsTheVpnWhenBootOnStartupIsSet() {
        prefs.edit().putBoolean("boot_on_startup", true).commit()
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))

        // Returns the first started service intent once the receiver has posted it.
        val started = awaitUntil { shadowOf(app).peekNextStartedService() }
        assertEquals(WelbebexVpnService.ACTION_START, started.action)
    }

    @Test
    fun bootLeavesTheVpnOffWithoutBootOnStartup() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))

        // The receiver forgets the wish to run once it has decided not to start.
        awaitUntil { prefs.getBoolean("vpn_intent_active", true).takeIf { !it } }
        // Checked only after the flag has been cleared, so the receiver has finished deciding.
        assertNull(shadowOf(app).peekNextStartedService())
    }

    /** Delivers the broadcast and waits for the receiver's background work to give a value. */
    private fun <T : Any> awaitUntil(value: () -> T?): T {
        // The loop gives up after 10 seconds with IllegalStateException "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs the tasks posted to the main looper, including the broadcast delivery and
            // anything the receiver posts back.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Waits 10 ms so the receiver's background threads can make progress before the next
            // poll.
            Thread.sleep(10)
        }
    }
}
