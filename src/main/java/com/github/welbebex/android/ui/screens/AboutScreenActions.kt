/*
 * The About screen's callback bundles (list and overlays), the values an update check needs, and
 * the manual update check itself: it runs UpdateChecker.check off the main thread and opens the
 * result dialog, or reinstalls an APK already downloaded for the update on offer.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.ui.UpdateDownloadManager
import com.github.welbebex.android.ui.UpdateDownloadUiState
import com.github.welbebex.android.ui.canReuseReadyDownload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** What the About list calls: the update cell, its auto-check switch, backup and core rows. */
class AboutUpdateActions(
    val onCheckUpdate: () -> Unit,
    val onAutoCheckUpdateToggle: (Boolean) -> Unit,
    val onExportBackup: () -> Unit,
    val onImportBackup: () -> Unit,
    val onShowLogLevelSheet: () -> Unit,
    val onShowResetDialog: () -> Unit,
)

/** What the About overlays call: the log-level sheet, the reset, update and import dialogs. */
class AboutOverlayActions(
    val onLogLevelSelected: (String) -> Unit,
    val onDismissLogLevelSheet: () -> Unit,
    val onConfirmReset: () -> Unit,
    val onDismissResetDialog: () -> Unit,
    val onDismissUpdateDialog: () -> Unit,
    val onConfirmImport: (Uri) -> Unit,
    val onDismissImportDialog: () -> Unit,
)

/** The values of the current composition that an update check reads. */
class AboutUpdateCheckContext(
    val context: Context,
    val s: String,
    val scope: CoroutineScope,
    val availableUpdate: UpdateChecker.UpdateInfo?,
    val readyDownload: UpdateDownloadUiState.ReadyToInstall?,
    val downloadState: UpdateDownloadUiState,
    val installLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
)

/**
 * Checks for an update on a tap of the update cell. When the APK of the update on offer is already
 * downloaded, it goes to the installer again instead; otherwise the release API is asked (one
 * check at a time, shared with the automatic one) and the result dialog opens.
 */
fun checkForUpdate(localState: AboutScreenLocalState, ctx: AboutUpdateCheckContext) {
    if (localState.isCheckingUpdate) return
    val ready = ctx.readyDownload
    if (ready != null && canReuseReadyDownload(ctx.downloadState, ctx.availableUpdate?.apkName)) {
        UpdateDownloadManager.install(ctx.context, ready.copy(promptInstall = true), ctx.s, ctx.installLauncher)
        return
    }
    localState.isCheckingUpdate = true
    ctx.scope.launch {
        val result = withContext(Dispatchers.IO) {
            UpdateChecker.checkLock.withLock { UpdateChecker.check(ctx.context) }
        }
        localState.updateResult = result
        localState.isCheckingUpdate = false
        localState.showUpdateDialog = true
    }
}
