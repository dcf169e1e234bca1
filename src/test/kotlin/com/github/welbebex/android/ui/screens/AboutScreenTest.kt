/*
 * The About screen's update check against a release API served locally (a newer release is
 * offered, an older one is not; switching automatic checks on, in the shell, finds it for About
 * and the Settings tab), the refusal of a downloaded APK that is not this app, and a
 * password-protected backup exported and imported back through the screen's file pickers.
 */
package com.github.welbebex.android.ui.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityOptionsCompat
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.BackupManager
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.FakeAndroidKeyStore
import com.github.welbebex.android.data.Served
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.serveLocally
import com.github.welbebex.android.data.url
import com.github.welbebex.android.ui.BackupDialogState
import com.github.welbebex.android.ui.BackupImportOutcome
import com.github.welbebex.android.ui.BackupPasswordConfirmAction
import com.github.welbebex.android.ui.AppShell
import com.github.welbebex.android.ui.UpdateDownloadManager
import com.github.welbebex.android.ui.exportBackupToUri
import com.github.welbebex.android.ui.importWelbebexFullFromContent
import com.github.welbebex.android.ui.readBackupPayload
import com.github.welbebex.android.ui.UpdateDownloadUiState
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each test stores update_release_url in the app's preferences, pointing at a path on a local
 * server, so the screen's update check reads its release JSON from there.
 */
@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Minimal release JSON where only the tag varies, and the check compares that tag with the
     * app's own version, which the up-to-date text shows as 1.0.0. For example, v9.9.9 is above
     * 1.0.0 and is offered, while v0.9.0 is below it and is not.
     */
    private fun release(tag: String) = Served("""{"tag_name": "$tag", "name": "$tag", "body": "notes", "assets": []}""")

    @Test
    fun aNewerReleaseIsOfferedAndAnOlderOneIsNot() {
        // One server answers both releases, so the two loop rounds only repoint the preference and
        // run the check twice in the same composition.
        val server = serveLocally(mapOf("/new" to release("v9.9.9"), "/old" to release("v0.9.0")))
        try {
            val prefs = SettingsManager(context).prefs
            compose.setContent { AboutScreen({}, {}, {}, null) }
            // Each pair is the path to point at and the text the check must show: the offer for
            // the newer tag, or the up-to-date text with the app's version for the older one.
            for ((path, shown) in listOf("/new" to "New version v9.9.9 available", "/old" to "Up to date (1.0.0)")) {
                // commit writes synchronously, so the new URL is stored before the button is
                // clicked and the check reads it.
                prefs.edit().putString("update_release_url", server.url(path)).commit()
                compose.onNodeWithText("Check for updates").performClick()
                // The check fetches in the background, so the test polls the semantics tree for up
                // to 10 seconds for the result text instead of asserting at once.
                compose.waitUntil(10_000) { compose.onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty() }
                // Only a newer release offers the download.
                assertEquals(path == "/new", compose.onAllNodesWithText("Download").fetchSemanticsNodes().isNotEmpty())
                // The dialog is dismissed with the button of that outcome, Later on the offer and
                // OK when up to date, so the next round starts from the plain screen.
                compose.onNodeWithText(if (path == "/new") "Later" else "OK").performClick()
            }
        } finally {
            // In finally, so the server is stopped even when a wait times out or an assertion
            // fails.
            server.stop(0)
        }
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp-xhdpi")
    fun turningAutomaticChecksOnFindsANewerReleaseForAboutAndSettings() {
        val server = serveLocally(mapOf("/new" to release("v9.9.9")))
        try {
            // The URL is stored before the shell is composed, so the check that the switch
            // triggers already reads it.
            SettingsManager(context).prefs.edit().putString("update_release_url", server.url("/new")).commit()
            // The shell as MainActivity shows it.
            compose.setContent {
                // English texts make the text lookups below match; the test needs none of the
                // callbacks, so they are empty lambdas, and the remaining arguments are null.
                AppShell(SettingsManager(context), null, null, null, "en", ThemeMode.LIGHT, AppFont.NOTO_SANS, {}, {}, {}, {}, {})
            }
            // hasClickAction narrows the match to the clickable tab, so a plain Settings text
            // elsewhere is not picked.
            compose.onNode(hasText("Settings") and hasClickAction()).performClick()
            // The About cell may lie below the visible part of the Settings list, so it is
            // scrolled into view before the click.
            compose.onNodeWithText("About").performScrollTo().performClick()
            // The switch is matched by the label next to it, as a toggleable node sharing a parent
            // with that text.
            val autoCheck = compose.onNode(isToggleable() and hasAnySibling(hasText("Check for updates automatically")))
            // Off, then on: turning it on runs the check that is due.
            autoCheck.performClick()
            autoCheck.performClick()
            // This is an exact-text match, so it finds a node reading just v9.9.9 available rather
            // than the dialog line New version v9.9.9 available seen in the manual check.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("v9.9.9 available").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Back").performClick()
            // Lets the navigation back to the Settings tab settle before its cell is looked up.
            compose.waitForIdle()
            // Back on the Settings tab, its About cell names the release.
            compose.onNodeWithText("v9.9.9 available").assertExists()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aDownloadedApkOfAnotherPackageIsRefused() {
        // A real archive of the package com.example.other, offered by a release served where the
        // release API lives, and downloaded from the update dialog.
        val apk = javaClass.getResourceAsStream("/update/other-package.apk")!!.readBytes()
        // The map stays mutable and /api is added after serveLocally, because the release JSON
        // must carry the download URL, and that URL contains the server's port.
        val routes = mutableMapOf("/other.apk" to Served("", bytes = apk))
        val server = serveLocally(routes)
        try {
            // The asset's name, other.apk, is the file name the final assertion looks for in the
            // cache's updates folder.
            routes["/api"] = Served("""{"tag_name": "v9.9.9", "assets": [{"name": "other.apk", "browser_download_url": "${server.url("/other.apk")}"}]}""")
            SettingsManager(context).prefs.edit().putString("update_release_url", server.url("/api")).commit()
            compose.setContent { AboutScreen({}, {}, {}, null) }
            compose.onNodeWithText("Check for updates").performClick()
            // Download appears once the check has found v9.9.9, which is above the app's version.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Download").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Download").performClick()
            val end = runBlocking {
                withTimeout(10_000) {
                    // Blocks the test thread on the download manager's shared state until it
                    // reaches one of the two end states, or fails after 10 seconds. ReadyToInstall
                    // is waited for too, so a package that wrongly passes ends the wait and then
                    // fails the cast below instead of hanging.
                    UpdateDownloadManager.state.first { it is UpdateDownloadUiState.Failed || it is UpdateDownloadUiState.ReadyToInstall }
                }
            }
            // Robolectric cannot read an archive's signers, so the check may stop there already;
            // either way the APK is refused and removed, and never offered to the installer.
            assertTrue((end as UpdateDownloadUiState.Failed).reason in setOf(
                "The downloaded package is not this app",
                "Could not verify the downloaded package",
            ))
            // The refused download must be deleted from the cache, not only reported as failed.
            assertFalse(File(context.cacheDir, "updates/other.apk").exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aBackupExportedWithAPasswordIsImportedBackAndAWrongPasswordIsReported() {
        // Installed for this test only and removed in finally, so the password-protected export
        // has the key store it uses and later tests do not inherit it.
        FakeAndroidKeyStore.install()
        try {
            // A one-rule profile whose exact text is compared after the import, to show that the
            // backup restored it.
            val source = File(context.cacheDir, "home.yaml").apply { writeText("proxies: []\nrules:\n  - MATCH,DIRECT") }
            val profile = ConfigManager.importProfileFromUri(context, Uri.fromFile(source)).getOrThrow()
            val settings = SettingsManager(context)
            // Saved into the backup as global; it is changed to direct after the export, so
            // getting global back proves the import.
            settings.tunnelMode = "global"
            val backupFile = File(context.cacheDir, "welbebex-backup.json")
            // One dialog state is shared by both callbacks, just as both password dialogs read it.
            val dialogs = BackupDialogState()
            // One entry per import round: index 0 for the wrong password and index 1 for the right
            // one.
            val results = mutableListOf<Result<BackupImportOutcome>>()
            // Read each time a callback builds its TextFieldState, so setting it in the loop
            // decides which password the next confirmation uses.
            var password = "secret"
            // Both file pickers answer with the same file.
            val registry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backupFile)))
                }
            }
            // Provided through LocalActivityResultRegistryOwner, so the launchers the screen
            // registers in the composition use this registry.
            val owner = object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }
            // Wired as MainAppState wires the About screen; the password dialogs' confirm buttons
            // are BackupPasswordConfirmAction, here confirmed with the typed password.
            compose.setContent {
                CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                    // Each callback fills the dialog state and then invokes the confirm action
                    // right away, as if the password had been typed and confirmed. The export
                    // unwraps its Result, so a failed export fails the test. The import only
                    // collects its Result, so a wrong password is recorded instead of throwing
                    // inside the composition.
                    AboutScreen(
                        onCreateBackup = { uri ->
                            dialogs.pendingExportUri = uri
                            dialogs.showPasswordDialog = true
                            BackupPasswordConfirmAction(dialogs, TextFieldState(password), { target, pwd ->
                                exportBackupToUri(context, target, "en", pwd).getOrThrow()
                            }, 1)()
                        },
                        onImport = { uri ->
                            dialogs.pendingImportUri = uri
                            BackupPasswordConfirmAction(dialogs, TextFieldState(password), { picked, pwd ->
                                results += importWelbebexFullFromContent(context, readBackupPayload(context, picked)!!, pwd, "en")
                            }, 0)()
                        },
                        onBack = {},
                        onCoreReset = null,
                    )
                }
            }
            // The click returns backupFile from the registry, and onCreateBackup then writes the
            // encrypted export into it.
            compose.onNodeWithText("Export backup").performClick()
            compose.waitForIdle()
            assertTrue(BackupManager.isEncrypted(backupFile.readBytes()))

            // The profile and the tunnel mode are changed after the export, so only a successful
            // import can bring back the saved values.
            profile.file.writeText("proxies: []\nrules: []")
            settings.tunnelMode = "direct"
            // Wrong password first, then the right one, against the same file; each round appends
            // one entry to results.
            for (typed in listOf("wrong", "secret")) {
                password = typed
                compose.onNodeWithText("Import backup").performClick()
                compose.onNodeWithText("Confirm").performClick()
                compose.waitForIdle()
            }
            // The wrong password's attempt fails with this exact message.
            assertEquals("密码错误或备份已损坏", results[0].exceptionOrNull()!!.message)
            assertTrue(results[1].isSuccess)
            // The second round restored the profile's text and the tunnel mode as they were at
            // export time.
            assertEquals("proxies: []\nrules:\n  - MATCH,DIRECT", profile.file.readText())
            assertEquals("global", settings.tunnelMode)
        } finally {
            FakeAndroidKeyStore.uninstall()
        }
    }
}
