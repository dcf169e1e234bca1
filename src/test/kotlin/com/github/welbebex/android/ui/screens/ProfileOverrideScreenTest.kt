/*
 * Imports a small profile, saves two override scripts, and drives the override screen. Enabling
 * only the first script and saving must store scriptEnabled and that script's id on the profile.
 * Reopening the screen with the profile object from before the save must still show the stored
 * choice. The shown flag removes and recreates the screen between the two halves.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.i18n.LocalAppLanguage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileOverrideScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aSavedOverrideIsReadBack() {
        val file = File(context.cacheDir, "home.yaml").apply { writeText("proxies: []\nrules:\n  - MATCH,DIRECT") }
        val profile = ConfigManager.importProfileFromUri(context, Uri.fromFile(file)).getOrThrow()
        // Two scripts give two toggles, so the waits can count them and the first can end up
        // differing from the second.
        ScriptManager.saveScript(context, null, "Block ads", "", "", "config", "prepend-rules: [DOMAIN,ad.com,REJECT]", true)
        ScriptManager.saveScript(context, null, "Rename", "", "", "config", "proxies: []", true)
        var closed = false
        var shown by mutableStateOf(true)
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                if (shown) ProfileOverrideScreen(profile, { closed = true }, {}, {})
            }
        }
        // Scripts are listed after composition, so the test polls until both toggles exist.
        compose.waitUntil(5_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 }

        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(5_000) { closed }

        // Toggle order is taken to follow getScripts order, so the first script's id is the one
        // expected on the profile.
        val firstScript = ScriptManager.getScripts(context).first()
        val stored = ConfigManager.getProfiles(context, forceReload = true).single { it.id == profile.id }
        assertTrue(stored.scriptEnabled)
        assertEquals(listOf(firstScript.id), stored.scriptIds)

        // Opened again with the item from before the save, the screen shows what was saved.
        shown = false
        // Waiting here lets the screen actually leave composition; setting false and then true
        // with no frame between would recompose once with true and never recreate it.
        compose.waitForIdle()
        shown = true
        compose.waitUntil(5_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(isToggleable())[0].assertIsOn()
        compose.onAllNodes(isToggleable())[1].assertIsOff()
    }
}
