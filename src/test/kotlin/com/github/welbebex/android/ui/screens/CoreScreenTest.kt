/*
 * Drives the core screen against the core stand-in and local servers: the vitals the controller
 * reports, a provider update reaching the core, a GEO database downloaded and checked (a corrupt
 * one refused), and the diagnostics export.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.data.url
import com.github.welbebex.android.service.formatPackedTraffic
import com.github.welbebex.android.ui.components.CupertinoToast
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Tall enough for every section of the list to be composed at once.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class CoreScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() {
        ClashCore.unload()
    }

    /**
     * extra is spliced between the empty proxies list and the rules, so a test can add top-level
     * keys such as proxy-providers. With no extra, the profile just has a blank line there.
     */
    private fun load(extra: String = "") {
        val profile = File(context.filesDir, "core.yaml")
        profile.writeText("proxies: []\n$extra\nrules:\n  - MATCH,DIRECT\n")
        assertTrue(runBlocking { ClashCore.prepareAndLoadProfile(context, profile, "core") }.isSuccess)
    }

    /** A local server answering every path with [body] of that path. */
    private fun serve(body: (path: String) -> ByteArray): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The root context catches every request path, and body sees that path, so one server
            // can answer a file and its checksum differently.
            createContext("/") { exchange ->
                val bytes = body(exchange.requestURI.path)
                // The exact length is sent first; use closes the body stream, which ends the
                // exchange.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }

    /**
     * substring lets a size be matched inside a longer line of text.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Polls the toast currently shown; while there is none, the null message counts as not yet
     * matched.
     */
    private fun waitForToast(text: String) =
        compose.waitUntil(10_000) { CupertinoToast.currentToast.value?.message?.contains(text) == true }

    @Test
    fun vitalsShowTheCoresVersionAndMemory() {
        load()
        compose.setContent { CoreScreen(onBack = {}) }
        waitForText("stand-in-1.0")
        // The controller's reading is cached for a few seconds, so the screen's poll and this
        // read meet on the same value.
        compose.waitUntil(15_000) {
            // Until the controller answers, the wait keeps going. The reading is then formatted as
            // the screen formats it, so the two texts compare exactly.
            val memory = WelbebexApi.memoryInuse() ?: return@waitUntil false
            compose.onAllNodesWithText(formatPackedTraffic(memory, false)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun providerUpdateReachesTheCore() {
        // Atomic because the server's handler thread increments it while the test thread reads it.
        val fetches = AtomicInteger()
        val server = serve {
            fetches.incrementAndGet()
            "proxies:\n  - {name: fresh, type: ss, server: 127.0.0.1, port: 1}\n".toByteArray()
        }
        try {
            // Set because the provider URL points at 127.0.0.1.
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            load("proxy-providers:\n  sub: {type: http, url: \"${server.url("/sub.yaml")}\", path: ./providers/sub.yaml}")
            compose.setContent { CoreScreen(onBack = {}) }
            waitForText("sub")
            // The load fetches the missing provider file itself, in the background; the update
            // is counted after that fetch.
            compose.waitUntil(10_000) { fetches.get() == 1 }
            // Taken after the load's own fetch, so the Update press must add exactly one more.
            val before = fetches.get()
            compose.onNodeWithText("Update").performClick()
            waitForToast("sub updated")
            assertEquals(before + 1, fetches.get())
            // The served provider lists one proxy, fresh, so the core reports one item for sub.
            assertEquals(1, WelbebexApi.getProxyProviders().getOrThrow().getValue("sub").itemCount)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun geoFileIsDownloadedCheckedAndListedAndACorruptOneIsRefused() {
        // geosite.dat's protobuf header (field 1, length 133, nested field 1), then 120 KB.
        val good = byteArrayOf(0x0A, 0x85.toByte(), 0x01, 0x0A) + ByteArray(120 * 1024) { (it % 7).toByte() }
        // 64 KB with no such header, used for the second download.
        val corrupt = ByteArray(64 * 1024) { 0x7F }
        // Read on every request, so switching it changes the file and its checksum together, and
        // the checksum always matches what is served.
        var served = good
        val server = serve { path ->
            if (path.endsWith(".sha256sum")) {
                // The SHA-256 of the current body in lowercase hex, followed by two spaces and the
                // file name, the line format sha256sum prints.
                val sum = MessageDigest.getInstance("SHA-256").digest(served).joinToString("") { "%02x".format(it) }
                "$sum  geosite.dat\n".toByteArray()
            } else {
                served
            }
        }
        try {
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            SettingsManager(context).prefs.edit().putString("geo_base_url", server.url("/geo")).putInt("mixed_port", 0).apply()
            // Deleted so the first press is a fresh download of geosite.dat.
            File(context.filesDir, "clash/geosite.dat").delete()
            compose.setContent { CoreScreen(onBack = {}) }
            waitForText("geosite.dat")
            compose.onNodeWithText("geosite.dat").performClick()
            waitForToast("geosite.dat updated")
            // The good file is 4 + 120 × 1024 = 122884 bytes, which shows as 120.0 KB; substring
            // is used because the size is part of a longer line.
            waitForText("120.0 KB", substring = true)

            // Its checksum matches, but it is no geosite database: the listed file stays.
            served = corrupt
            compose.onNodeWithText("geosite.dat").performClick()
            waitForToast("Failed to update geosite.dat")
            // Still 122884 bytes: the refused download did not replace the file.
            assertEquals(good.size.toLong(), File(context.filesDir, "clash/geosite.dat").length())
            compose.onNodeWithText("120.0 KB", substring = true).assertExists()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun diagnosticsExportWritesAJsonFile() {
        // Emptied first, so single() below sees only this export's file; it throws if there are
        // none or several.
        File(context.cacheDir, "diagnostics").deleteRecursively()
        compose.setContent { CoreScreen(onBack = {}) }
        compose.onNodeWithText("Export diagnostics").performClick()
        waitForToast("Diagnostics saved as")
        val file = File(context.cacheDir, "diagnostics").listFiles()!!.single()
        // The toast ends with the saved file's name.
        assertTrue(CupertinoToast.currentToast.value!!.message.endsWith(file.name))
        // The file starts with a JSON object once leading whitespace is skipped.
        assertTrue(file.readText().trimStart().startsWith("{"))
    }
}
