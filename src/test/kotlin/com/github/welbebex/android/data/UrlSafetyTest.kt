/*
 * Tests the URL guard used for remote fetches. With both flags false, loopback, private ranges, an
 * IPv6 local address, a .lan name and public plain http are all refused, and only public https
 * passes. The private-hosts setting also decides whether ScriptManager.importScriptFromUrl may
 * reach a loopback test server.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlSafetyTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun privateAndCleartextTargetsAreRefusedUnlessAllowed() {
        for (url in listOf("http://127.0.0.1/sub", "https://10.1.2.3/sub", "https://[fd00::1]/x", "https://router.lan/x", "http://example.com/sub")) {
            // The URL is the assertion message, so a failure names the address that got through.
            assertThrows(url, SsrfBlockedException::class.java) { requireSecureRemoteUrl(url, false, false) }
        }
        // Passes by not throwing.
        requireSecureRemoteUrl("https://example.com/sub", false, false)
        // The private-hosts setting admits LAN servers, plain http included; public http stays refused.
        requireSecureRemoteUrl("http://192.168.1.2:8080/sub", true, false)
        assertThrows(SsrfBlockedException::class.java) { requireSecureRemoteUrl("http://example.com/sub", true, false) }
    }

    @Test
    fun fetchesFollowThePrivateHostsSetting() {
        val server = serveLocally(mapOf("/s.js" to Served("function main(c) { return c; }")))
        try {
            val settings = SettingsManager(context)
            settings.allowPrivateSubscriptionHosts = false
            // The server is on loopback, so with the setting off the import fails with
            // SsrfBlockedException.
            val refused = runBlocking { ScriptManager.importScriptFromUrl(context, server.url("/s.js")) }
            assertTrue(refused.exceptionOrNull() is SsrfBlockedException)

            settings.allowPrivateSubscriptionHosts = true
            val imported = runBlocking { ScriptManager.importScriptFromUrl(context, server.url("/s.js")) }.getOrThrow()
            // Once allowed, the stored code equals the served body exactly.
            assertEquals("function main(c) { return c; }", ScriptManager.readScriptCode(context, imported))
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0)
        }
    }
}
