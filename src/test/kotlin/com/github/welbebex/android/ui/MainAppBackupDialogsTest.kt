/*
 * The shell's backup dialogs (MainAppBackupDialogs) as the About screen's file picks open them:
 * a blank export password asks to confirm a plain export, a typed one writes an encrypted backup,
 * and importing that file asks for its password and puts the saved settings back.
 */
package com.github.welbebex.android.ui

import android.app.Application
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.data.BackupManager
import com.github.welbebex.android.data.FakeAndroidKeyStore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import java.io.File
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainAppBackupDialogsTest {
    @get:Rule
    val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Export and import run on IO; the looper is idled until [done]. */
    private fun awaitWork(done: () -> Boolean) {
        // Up to 100 rounds, each an idle followed by a 50 ms sleep; after that the assertion fails
        // with its message.
        repeat(100) {
            compose.waitForIdle()
            if (done()) return
            Thread.sleep(50)
        }
        assertTrue("background backup work finished", done())
    }

    @Test
    fun plainAndPasswordExportsAndThePasswordImportRestoresSettings() {
        // The fake keystore is paired with uninstall in the finally block, so a failing test does
        // not leave it installed for other tests.
        FakeAndroidKeyStore.install()
        try {
            val settings = SettingsManager(app).apply { tunnelMode = "global" }
            val dialogs = BackupDialogState()
            // The dialogs are driven by setting flags on the BackupDialogState passed in here, not
            // by the About screen's pickers.
            val state = MainAppState(settings, 0, emptyList(), null, null, dialogs, { _, _ -> }, {}, {}, {}, {})
            val vm = ProxiesViewModel(app)
            compose.setContent { MainAppBackupDialogs(state, vm, false, app) }
            val save = AppStrings.get("action_save", "en")

            val plain = File(app.cacheDir, "plain.json")
            // Setting the target file and then the dialog flag opens the password dialog for that
            // file.
            dialogs.pendingExportUri = Uri.fromFile(plain)
            dialogs.showPasswordDialog = true
            // Saving with the password field empty shows the plain-export warning instead of
            // writing the file.
            compose.onNodeWithText(save).performClick()
            compose.onNodeWithText(AppStrings.get("backup_password_plain_warning", "en")).assertExists()
            compose.onNodeWithText(save).performClick()
            // The wait requires both a written file and a closed confirmation dialog.
            awaitWork { plain.length() > 0 && !dialogs.showPlainConfirmDialog }
            assertFalse(BackupManager.isEncrypted(plain.readBytes()))

            val encrypted = File(app.cacheDir, "encrypted.json")
            dialogs.pendingExportUri = Uri.fromFile(encrypted)
            dialogs.showPasswordDialog = true
            compose.onNode(hasSetTextAction()).performTextInput("secret")
            // With a password typed, save writes the encrypted file without asking for
            // confirmation.
            compose.onNodeWithText(save).performClick()
            awaitWork { encrypted.length() > 0 }
            assertFalse(dialogs.showPasswordDialog)
            assertTrue(BackupManager.isEncrypted(encrypted.readBytes()))

            // Changing the mode and reloading the state gives the import a different value to
            // restore.
            settings.tunnelMode = "direct"
            state.reloadFromSettings()
            // runOnIdle makes the import call once composition is idle.
            compose.runOnIdle { state.showBackupImportDialog(Uri.fromFile(encrypted), true, MainScope(), app, "en", false, vm) }
            awaitWork { dialogs.showImportPasswordDialog }
            compose.onNode(hasSetTextAction()).performTextInput("secret")
            compose.onNodeWithText(AppStrings.get("action_ok", "en")).performClick()
            // The wait ends only when the reloaded state shows the restored GLOBAL mode.
            awaitWork { state.tunnelMode == TunnelMode.GLOBAL }
            assertEquals("global", settings.tunnelMode)
            assertFalse(dialogs.showImportPasswordDialog)
        } finally {
            FakeAndroidKeyStore.uninstall()
        }
    }
}
