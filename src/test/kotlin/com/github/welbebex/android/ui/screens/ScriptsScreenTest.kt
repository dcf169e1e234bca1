/*
 * The scripts screen as the shell shows it: ScriptsScreen over the real ScriptManager, with its
 * add sheet, template picker, URL import, editor and name prompt. URL imports are served by a
 * local HTTP server, which the "allow private hosts" setting lets the app reach. A saved script
 * reaches the config that ClashCore writes for the core through a profile that has scripts enabled.
 */
package com.github.welbebex.android.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.core.Clash
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.YamlSupport
import com.github.welbebex.android.ui.components.CupertinoToast
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScriptsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The last value ScriptsScreen reported through onUnsavedEditorChange. */
    private var unsavedEditor = false

    private fun showScreen() = compose.setContent {
        ScriptsScreen(onBack = {}, onScriptsChanged = {}, onUnsavedEditorChange = { unsavedEditor = it })
    }

    /** Waits for what a load on the IO dispatcher brings on screen, which Compose's idling misses. */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** The confirm button of the open dialog, not the editor's nav-bar action of the same name. */
    private fun clickDialogButton(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @After
    fun unloadCore() = ClashCore.unload()

    @Test
    fun scriptFromTemplateIsSavedListedAndAppliedWhenItsProfileLoads() {
        val profileFile = File(ProfileStore.getProfilesDir(context), "p1.yaml")
        profileFile.writeText(
            """
            proxies:
              - {name: a, type: ss, server: 127.0.0.1, port: 1}
            proxy-groups:
              - {name: Proxy, type: select, proxies: [a]}
            rules:
              - MATCH,Proxy
            """.trimIndent(),
        )
        ProfileStore.saveProfileMetadata(context, ProfileItem(id = "p1", name = "Home", file = profileFile, scriptEnabled = true))
        showScreen()
        compose.onNodeWithContentDescription("Add script").performClick()
        compose.onNodeWithText("From template").performClick()
        compose.onNodeWithText("Block ads").performClick()
        // A new script asks for its name first, prefilled with the template's name.
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Save script").assertExists()
        clickDialogButton("Save")
        // The list comes back once the save (and the profile link after it) is done.
        waitFor(hasText("Local"))
        compose.onNodeWithText("Block ads").assertExists()
        val saved = ScriptManager.getScripts(context).single()
        assertEquals("Block ads", saved.name)
        assertEquals(SCRIPT_TEMPLATES[1].code, ScriptManager.readScriptContent(context, saved))
        // A new script joins every profile with scripts enabled, and runs when that profile loads.
        assertEquals(listOf(saved.id), ConfigManager.getProfiles(context).single().scriptIds)
        assertTrue(runBlocking { ClashCore.prepareAndLoadProfile(context, profileFile, "p1") }.isSuccess)
        // The profile as ClashCore handed it to the core: the script's rules before the profile's own.
        val rules = YamlSupport.create().load<Map<String, Any?>>(File(Clash.home, "config.yaml").readText())["rules"] as List<*>
        assertEquals("DOMAIN-SUFFIX,ad.doubleclick.net,REJECT", rules.first())
        assertEquals("MATCH,Proxy", rules.last())
    }

    @Test
    fun editIsUndone() {
        val code = "function main(config) { return config; }"
        runBlocking { ScriptManager.saveLocalScript(context, "Rules", code) }.getOrThrow()
        showScreen()
        waitFor(hasText("Rules"))
        compose.onNodeWithText("Rules").performClick()
        waitFor(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("// note\n")
        compose.waitForIdle()
        assertTrue(unsavedEditor)
        compose.onNodeWithContentDescription("Undo").performClick()
        compose.onNode(hasSetTextAction()).assert(hasText(code))
        compose.waitForIdle()
        assertFalse(unsavedEditor)
    }

    /**
     * Serves [code] at [path] from a local server that answers once [answer] opens, puts its URL on
     * the clipboard, opens Scripts > Add > Import from URL and runs [block] with the URL.
     */
    private fun importFromClipboardUrl(path: String, code: String, answer: CountDownLatch = CountDownLatch(0), block: (String) -> Unit) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext(path) { exchange ->
            answer.await(10, TimeUnit.SECONDS)
            val body = code.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            SettingsManager(context).allowPrivateSubscriptionHosts = true
            val url = "http://127.0.0.1:${server.address.port}$path"
            context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("url", url))
            showScreen()
            compose.onNodeWithContentDescription("Add script").performClick()
            compose.onNodeWithText("Import from URL").performClick()
            block(url)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun scriptIsFetchedFromTheClipboardUrl() {
        val code = "function main(config) { config.mode = 'global'; return config; }"
        importFromClipboardUrl("/global.js", code) { url ->
            compose.onNode(hasSetTextAction()).assert(hasText(url))
            clickDialogButton("Import")
            waitFor(hasText("global.js"))
            val saved = ScriptManager.getScripts(context).single()
            assertEquals(url, saved.url)
            assertEquals(code, ScriptManager.readScriptContent(context, saved))
        }
    }

    @Test
    fun urlImportGoesOnAfterTheDialogIsClosed() {
        val answer = CountDownLatch(1)
        importFromClipboardUrl("/late.js", "function main(config) { return config; }", answer) {
            clickDialogButton("Import")
            clickDialogButton("Cancel")
            answer.countDown()
            // The import still lands in the list, and the next import is not held as busy.
            waitFor(hasText("late.js"))
            compose.onNodeWithContentDescription("Add script").performClick()
            compose.onNodeWithText("Import from URL").performClick()
            compose.onNode(hasText("Import") and hasAnyAncestor(isDialog())).assertExists()
        }
    }

    @Test
    fun emptyNameIsRefused() {
        showScreen()
        compose.onNodeWithContentDescription("Add script").performClick()
        compose.onNodeWithText("New script").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("function main(config) { return config; }")
        compose.onNodeWithText("Save").performClick()
        clickDialogButton("Save")
        // The prompt stays open with a toast, and nothing is stored.
        assertEquals("Enter a name", CupertinoToast.currentToast.value?.message)
        compose.onNodeWithText("Save script").assertExists()
        assertTrue(ScriptManager.getScripts(context).isEmpty())
    }

    /** The editor's text field, not the Proxies tab's search field that the shell keeps composed below. */
    private val editorText =
        hasSetTextAction() and !hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.HideFromAccessibility))

    /** Starts the app as Android would, from its launcher activity. */
    private fun launchApp() = ActivityScenario.launch(com.github.welbebex.android.ui.MainActivity::class.java)

    /** Starts the app and opens Settings > Scripts, as a user would. */
    private fun openScriptsFromSettings() = launchApp().also {
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Scripts").performClick()
        compose.waitForIdle()
    }

    @Test
    fun backLeavesTheEditorForTheListAndTheListForSettings() {
        runBlocking { ScriptManager.saveLocalScript(context, "Mine", "function main(config) { return config; }") }.getOrThrow()
        openScriptsFromSettings().use { scenario ->
            waitFor(hasText("Mine"))
            compose.onNodeWithContentDescription("Back").assertExists()
            compose.onNodeWithText("Mine").performClick()
            waitFor(editorText)
            compose.onNodeWithContentDescription("Back").assertExists()
            // With nothing unsaved, system back returns to the list, not to Settings.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
            compose.onNodeWithContentDescription("Add script").assertExists()
            compose.onNode(editorText).assertDoesNotExist()
            // With an edit, the editor's back button asks first.
            compose.onNodeWithText("Mine").performClick()
            waitFor(editorText)
            compose.onNode(editorText).performTextInput("// note\n")
            compose.onNodeWithContentDescription("Back").performClick()
            clickDialogButton("Confirm")
            compose.onNodeWithContentDescription("Add script").assertExists()
            // The list's back button returns to Settings.
            compose.onNodeWithContentDescription("Back").performClick()
            compose.waitForIdle()
            compose.onNodeWithContentDescription("Add script").assertDoesNotExist()
            waitFor(hasText("1 scripts"))
        }
    }

    @Test
    fun confirmedDeleteRemovesTheScriptAndReloadsTheList() {
        runBlocking { ScriptManager.saveLocalScript(context, "Mine", "function main(config) { return config; }") }.getOrThrow()
        openScriptsFromSettings().use {
            waitFor(hasText("Mine"))
            compose.onNodeWithText("Mine").performTouchInput { longClick() }
            compose.onNodeWithText("Delete").performClick()
            compose.waitForIdle()
            // The store is held until the dialog has left the composition, so the delete cannot
            // finish before the confirm's dialog is gone (the order in which it was lost).
            synchronized(ScriptManager.ioLock) {
                clickDialogButton("Delete")
                compose.waitUntil(10_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
            }
            waitFor(hasText("No scripts"))
            assertTrue(ScriptManager.getScripts(context).isEmpty())
        }
    }

    @Test
    fun settingsCountsAScriptAddedOnTheScriptsScreen() {
        launchApp().use { scenario ->
            compose.onNodeWithText("Settings").performClick()
            waitFor(hasText("0 scripts"))
            compose.onNodeWithText("Scripts").performClick()
            compose.onNodeWithContentDescription("Add script").performClick()
            compose.onNodeWithText("New script").performClick()
            compose.onNode(editorText).performTextInput("function main(config) { return config; }")
            compose.onNodeWithText("Save").performClick()
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Mine")
            clickDialogButton("Save")
            waitFor(hasText("Local"))
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
            waitFor(hasText("1 scripts"))
        }
    }
}
