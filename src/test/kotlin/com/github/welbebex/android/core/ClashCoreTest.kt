/*
 * Loads profiles through ClashCore into the core stand-in and checks what the app then sees, both
 * through ClashCore and through the REST controller (WelbebexApi): groups and nodes, the user's
 * settings in the prepared profile, selections, delay tests against local servers, and broken
 * profiles refused with ClashException.
 */
package com.github.welbebex.android.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.core.bridge.ClashException
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.WelbebexApi
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClashCoreTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** A node that answers: a local server socket kept open for the whole test. */
    private val reachable = ServerSocket(0)

    /** A node that never answers: a local port that was just closed. */
    private val unreachablePort = ServerSocket(0).use { it.localPort }

    private val profile get() = File(context.filesDir, "p1.yaml")

    @Before
    fun writeProfile() {
        profile.writeText(
            """
            mode: direct
            external-controller: 0.0.0.0:1
            proxies:
              - {name: up, type: ss, server: 127.0.0.1, port: ${reachable.localPort}}
              - {name: down, type: ss, server: 127.0.0.1, port: $unreachablePort}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [up, down, Auto]}
              - {name: Auto, type: url-test, proxies: [up, down], timeout: 1000}
            rules:
              - DOMAIN,example.com,Proxy
              - MATCH,DIRECT
            """.trimIndent(),
        )
    }

    @After
    fun tearDown() {
        ClashCore.unload()
        reachable.close()
    }

    private fun load() = runBlocking { ClashCore.prepareAndLoadProfile(context, profile, "p1") }

    @Test
    fun loadedProfileIsQueryableThroughCoreAndController() {
        SettingsManager(context).tunnelMode = "global"
        assertTrue(load().isSuccess)
        assertTrue(ClashCore.isCoreLoadedFlow.value)
        assertEquals("p1", ClashCore.loadedProfileId)
        // The settings replace the profile's own mode, so GLOBAL is in play.
        assertEquals(listOf("Proxy", "Auto", "GLOBAL"), ClashCore.queryGroupNames())
        val group = ClashCore.queryGroup("Proxy")!!
        assertEquals(listOf("up", "down", "Auto"), group.proxies.map { it.name })
        assertEquals("up", group.now)

        // The controller listens on ApiController's port with its secret, not the profile's.
        assertEquals("global", WelbebexApi.getJson("configs")!!["mode"]!!.jsonPrimitive.content)
        val proxies = WelbebexApi.getJson("proxies")!!["proxies"] as JsonObject
        assertTrue(proxies.keys.containsAll(listOf("up", "down", "Proxy", "Auto")))
        val auto = WelbebexApi.getJson("proxies", "Auto")!!
        assertEquals(listOf("up", "down"), (auto["all"] as JsonArray).map { it.jsonPrimitive.content })
    }

    @Test
    fun selectionSticks() {
        // The node saved for the profile is routed as soon as it loads.
        SettingsManager(context).prefs.edit().putString(SettingsManager.selectedNodeKey("p1", "Proxy"), "down").commit()
        assertTrue(load().isSuccess)
        assertEquals("down", ClashCore.queryGroup("Proxy")!!.now)

        val put = WelbebexApi.executeWrite("select") {
            WelbebexApi.requestBuilder("proxies", "Proxy")
                .put("""{"name":"Auto"}""".toRequestBody("application/json".toMediaType())).build()
        }
        assertTrue(put.isSuccess)
        assertEquals("Auto", ClashCore.queryGroup("Proxy")!!.now)
        assertFalse(ClashCore.patchSelector("Auto", "down"))
        assertEquals("Auto", WelbebexApi.getJson("proxies", "Proxy")!!["now"]!!.jsonPrimitive.content)
    }

    @Test
    fun groupDelayTestReportsEachNode() {
        assertTrue(load().isSuccess)
        val heard = HashMap<String, Int>()
        val result = runBlocking { ClashCore.testGroupDelay("Auto") { name, delay -> heard[name] = delay } }
        assertTrue(result.getValue("up") in 1..65534)
        assertFalse(result.getValue("down") in 1..65534)
        assertEquals(result, heard)
        assertEquals("up", ClashCore.queryGroup("Auto")!!.now)

        val probe = { name: String ->
            WelbebexApi.client.newCall(WelbebexApi.requestBuilder("proxies", name, "delay").build()).execute()
                .use { WelbebexApi.interpretDelayResponse(it.code, it) }
        }
        assertTrue(probe("up") is WelbebexApi.ProxyDelayProbeResult.Success)
        assertEquals(WelbebexApi.ProxyDelayProbeResult.Timeout, probe("down"))
        assertEquals(WelbebexApi.ProxyDelayProbeResult.Unavailable, probe("nowhere"))
    }

    @Test
    fun brokenProfileFailsWithClashException() {
        assertTrue(load().isSuccess)
        profile.writeText("proxies: [\n")
        assertTrue(load().exceptionOrNull() is ClashException)
        // A profile that parses but routes to a group it lacks is refused by the core itself.
        profile.writeText("rules:\n  - MATCH,Missing\n")
        val refused = load().exceptionOrNull()
        assertTrue(refused is ClashException && refused.message!!.contains("Missing"))
        // The last good profile keeps running.
        assertEquals(listOf("Proxy", "Auto"), ClashCore.queryGroupNames())
    }
}
