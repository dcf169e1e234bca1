package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionDownloadTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aDownloadedSubscriptionBecomesAProfile() {
        val yaml = "proxies:\n  - {name: a, type: ss}\nproxy-groups:\n  - {name: Proxy, type: select, proxies: [a]}\nrules:\n  - MATCH,Proxy"
        val server = serveLocally(
            mapOf(
                "/sub" to Served(
                    yaml,
                    headers = mapOf(
                        "Content-Disposition" to "attachment; filename*=UTF-8''My%20Cloud.yaml",
                        "subscription-userinfo" to "upload=1; download=2; total=3; expire=4",
                    ),
                ),
            ),
        )
        try {
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            val item = downloadSubscriptionProfile(context, server.url("/sub"), "").getOrThrow()

            val listed = ConfigManager.getProfiles(context).single { it.id == item.id }
            assertEquals("My Cloud", listed.name)
            assertEquals(server.url("/sub"), listed.url)
            assertEquals(3L, listed.totalBytes)
            assertEquals(listOf("Proxy"), ProfileParser.parseProfile(listed).groupNames)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aPrivateAddressIsRefusedWithoutTheSetting() {
        SettingsManager(context).allowPrivateSubscriptionHosts = false
        val result = downloadSubscriptionProfile(context, "http://127.0.0.1:9/sub", "x")
        assertTrue(result.exceptionOrNull() is SsrfBlockedException)
        assertTrue(ConfigManager.getProfiles(context).none { it.name == "x" })
    }
}
