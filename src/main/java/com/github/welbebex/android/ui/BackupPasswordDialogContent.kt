/*
 * Composes a password dialog. Kind 0 shows the import dialog and any other kind the export one,
 * and both get the same state, language and confirm callback.
 */
package com.github.welbebex.android.ui

import android.net.Uri

import androidx.compose.runtime.Composable

class BackupPasswordDialogContent(
    private val state: BackupDialogState,
    private val lang: String,
    private val onConfirm: (Uri, String) -> Unit,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        if (kind == 0) {
            // The dialog hands on the file's content; this Uri form hands on the picked file.
            BackupImportPasswordDialog(state, lang) { _, password -> state.pendingImportUri?.let { onConfirm(it, password) } }
        } else {
            BackupExportPasswordDialog(state, lang, onConfirm)
        }
    }
}
