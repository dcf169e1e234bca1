/*
 * Holds the open or closed flags, import results, password text and pending file URIs of the
 * backup export and import dialogs as Compose snapshot state, so any composable that reads a
 * property recomposes when it changes. The constructor only seeds starting values. The companion
 * Saver rebuilds an instance after activity recreation.
 */
package com.github.welbebex.android.ui

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import androidx.core.net.toUri

/**
 * 备份对话框状态，[Saver] 用于在 Activity 重建时持久化状态。
 */
class BackupDialogState(
    initialShowPasswordDialog: Boolean,
    initialShowImportPasswordDialog: Boolean,
    initialShowPlainConfirmDialog: Boolean,
    initialImportFailures: List<BackupRestoreFailure>,
    initialSecurityNotices: List<BackupSecurityNotice>,
    initialPendingExportUri: Uri?,
    initialPendingImportUri: Uri?
) {
    var showPasswordDialog by mutableStateOf(initialShowPasswordDialog)
    var showImportPasswordDialog by mutableStateOf(initialShowImportPasswordDialog)
    var showPlainConfirmDialog by mutableStateOf(initialShowPlainConfirmDialog)
    var importFailures by mutableStateOf(initialImportFailures)
    var securityNotices by mutableStateOf(initialSecurityNotices)
    /**
     * Password always starts empty and Saver does not write it, so it is cleared after every
     * restore.
     */
    var password by mutableStateOf("")
    var pendingExportUri by mutableStateOf(initialPendingExportUri)
    var pendingImportUri by mutableStateOf(initialPendingImportUri)

    /**
     * The content of an encrypted backup waiting for its password (readBackupPayload's form); the
     * import password dialog shows while it is set. Not saved: a restored dialog asks for the file
     * again.
     */
    var importPayload by mutableStateOf<String?>(null)

    /** Every dialog closed and nothing pending, as MainAppScreen starts. */
    constructor() : this(false, false, false, emptyList(), emptyList(), null, null)

    /** Clears the typed password (the dialogs call it once a password was used or dropped). */
    fun clearPassword() {
        password = ""
    }

    /** Closes the import result dialog: its notices and failures are cleared together. */
    fun dismissImportIssues() {
        importFailures = emptyList()
        securityNotices = emptyList()
    }

    companion object {
        // Saves five slots in a fixed order: the three dialog flags, then the export and import
        // URIs as strings. Restore reads them back by index, so both lambdas must change together.
        // A missing flag becomes false and a missing URI becomes null. importFailures and
        // securityNotices always come back empty.
        val Saver =
            listSaver<BackupDialogState, Any?>(
                save = { state ->
                    listOf(
                        state.showPasswordDialog,
                        state.showImportPasswordDialog,
                        state.showPlainConfirmDialog,
                        state.pendingExportUri?.toString(),
                        state.pendingImportUri?.toString()
                    )
                },
                restore = { values ->
                    BackupDialogState(
                        initialShowPasswordDialog = values.getOrElse(0) { false } as Boolean,
                        initialShowImportPasswordDialog = values.getOrElse(1) { false } as Boolean,
                        initialShowPlainConfirmDialog = values.getOrElse(2) { false } as Boolean,
                        initialImportFailures = emptyList(),
                        initialSecurityNotices = emptyList(),
                        initialPendingExportUri = (values.getOrNull(3) as String?)?.toUri(),
                        initialPendingImportUri = (values.getOrNull(4) as String?)?.toUri()
                    )
                }
            )
    }
}
