/*
 * Checks how profiles are created, refreshed and restored through ConfigManager. Local files are
 * imported through file Uris. Subscription updates are fetched from a local HTTP server, for which
 * private hosts are switched on because it runs on loopback. A successful update replaces the
 * profile file, records the traffic header and stores the URL, and rollback puts the earlier
 * content back. A failed update, whether from an HTML body or an error status, leaves the file as
 * it was.
 */
package com.github.welbebex.android.data

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Both configs are valid and differ only by one REJECT rule, so a file comparison shows which
     * one is in place.
     */
    private val original = "proxies: []\nrules:\n  - MATCH,DIRECT"
    private val updated = "proxies: []\nrules:\n  - DOMAIN,example.com,REJECT\n  - MATCH,DIRECT"

    /**
     * Writes the text into cacheDir and imports it, returning the Result so that refusals can be
     * asserted.
     */
    private fun import(name: String, text: String): Result<ProfileItem> {
        val file = File(context.cacheDir, name).apply { writeText(text) }
        return ConfigManager.importProfileFromUri(context, Uri.fromFile(file))
    }

    @Test
    fun anImportedFileBecomesAProfile() {
        val item = import("home.yaml", original).getOrThrow()

        val listed = ConfigManager.getProfiles(context).single { it.id == item.id }
        // The name is taken from the file name without its extension: "home.yaml" becomes "home".
        assertEquals("home", listed.name)
        assertEquals(original, listed.file.readText())
        // An HTML page is refused as a profile.
        assertTrue(import("page.yaml", "<!DOCTYPE html><html>login</html>").isFailure)
    }

    @Test
    fun aSubscriptionUpdateReplacesTheFileAndRollbackRestoresIt() {
        val item = import("sub.yaml", original).getOrThrow()
        // The server sends the config Base64-encoded, yet the refreshed file must hold the decoded
        // YAML.
        val body = Base64.getEncoder().encodeToString(updated.toByteArray())
        // The subscription-userinfo header is expected to parse into upload 10, download 20, total
        // 100 and expire 1700000000.
        val server = serveLocally(
            mapOf("/sub" to Served(body, headers = mapOf("subscription-userinfo" to "upload=10; download=20; total=100; expire=1700000000"))),
        )
        try {
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            val refreshed = runBlocking { ConfigManager.updateSubscription(context, item.id, item.name, server.url("/sub")) }.getOrThrow()

            assertEquals(updated, refreshed.file.readText())
            assertEquals(listOf(10L, 20L, 100L, 1700000000L), listOf(refreshed.uploadBytes, refreshed.downloadBytes, refreshed.totalBytes, refreshed.expireTimestamp))
            assertEquals(server.url("/sub"), ConfigManager.getProfiles(context).single { it.id == item.id }.url)

            // Rollback returns true and writes the original text back into the same file object.
            assertTrue(ConfigManager.rollbackSubscriptionUpdate(context, item.id))
            assertEquals(original, item.file.readText())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aFailedUpdateKeepsTheProfile() {
        val item = import("keep.yaml", original).getOrThrow()
        // Two failure kinds: an HTML captcha body and a 503 status.
        val server = serveLocally(mapOf("/html" to Served("<html>captcha</html>"), "/gone" to Served("no", 503)))
        try {
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            for (path in listOf("/html", "/gone")) {
                val result = runBlocking { ConfigManager.updateSubscription(context, item.id, item.name, server.url(path)) }
                assertTrue(path, result.isFailure)
                // Checked after each path, so neither failure may touch the stored file.
                assertEquals(original, item.file.readText())
            }
        } finally {
            server.stop(0)
        }
    }
}
