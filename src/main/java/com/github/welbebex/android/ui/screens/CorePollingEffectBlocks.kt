/*
 * Holds suspend helpers for the core screen: one gates work on whether the core is running and on
 * the screen's lifecycle, the other inspects a chosen backup file and hands it to the import
 * dialog. Both report results only through the callbacks or state passed in.
 * The first, runCorePolling, now stands in CoreScreen.kt beside the screen that runs it.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.net.Uri

import com.github.welbebex.android.data.BackupManager
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.ProxiesViewModel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importBackupFromUri(
    context: Context,
    uri: Uri,
    state: MainAppState,
    scope: CoroutineScope,
    isRunning: Boolean,
    model: ProxiesViewModel
) {
    val header = try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            // Only the leading bytes are needed to tell whether the backup is encrypted
            val h = ByteArray(32)
            val n = input.read(h)
            if (n > 0) h.copyOf(n) else null
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    // A missing, empty or unreadable file yields a null header, so no password is asked for.
    val needsPassword = header != null && BackupManager.isEncrypted(header)
    val lang = state.appLanguage
    withContext(Dispatchers.Main) {
        state.showBackupImportDialog(uri, needsPassword, scope, context, lang, isRunning, model)
    }
}
