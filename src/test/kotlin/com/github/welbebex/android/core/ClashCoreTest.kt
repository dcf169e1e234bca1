/*
 * Loads profiles through ClashCore into the core stand-in and checks what the app then sees
 * through ClashCore and WelbebexApi: groups and nodes under the user's tunnel mode, the controller
 * on ApiController's port, the saved selection applied at load, and a broken profile refused with
 * ClashException while the last good one keeps running.
 */
package com.github.welbebex.android.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.core.bridge.ClashException
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.WelbebexApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClashCoreTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private val profile get() = File(context.filesDir, "p1.yaml")

    @Before
    fun writeProfile() {
        profile.writeText(
            """
            mode: direct
            external-controller: 0.0.0.0:1
            proxies:
              - {name: up, type: ss, server: 127.0.0.1, port: 1}
              - {name: down, type: ss, server: 127.0.0.1, port: 2}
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

        // The controller listens on ApiController's port with its secret, not the profile's, so
        // the app's own reads reach it.
        assertNotNull(WelbebexApi.getJson("version"))
    }

    @Test
    fun savedSelectionIsRoutedOnLoad() {
        SettingsManager(context).prefs.edit().putString(SettingsManager.selectedNodeKey("p1", "Proxy"), "down").commit()
        assertTrue(load().isSuccess)
        assertEquals("down", ClashCore.queryGroup("Proxy")!!.now)
    }

    @Test
    fun brokenProfileFailsWithClashException() {
        assertTrue(load().isSuccess)
        profile.writeText("proxies: [\n")
        assertTrue(load().exceptionOrNull() is ClashException)
        // The last good profile keeps running.
        assertEquals(listOf("Proxy", "Auto"), ClashCore.queryGroupNames())
    }
}
