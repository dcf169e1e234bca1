/*
 * Handles the confirm button of a backup password dialog. Kind 0 works on the import fields and
 * any other value on the export fields. Each branch hides its dialog and takes the pending URI
 * before passing it and the typed password to onConfirm.
 */
package com.github.welbebex.android.ui

import android.net.Uri

import androidx.compose.foundation.text.input.TextFieldState

class BackupPasswordConfirmAction(
    private val state: BackupDialogState,
    private val field: TextFieldState,
    private val onConfirm: (Uri, String) -> Unit,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) {
            state.showImportPasswordDialog = false
            val uri = state.pendingImportUri
            // The pending URI is cleared before onConfirm runs, so a second invoke without a new
            // URI calls nothing.
            state.pendingImportUri = null
            val pwd = field.text.toString()
            state.clearPassword()
            if (uri != null) {
                onConfirm(uri, pwd)
                return
            }
        } else {
            state.showPasswordDialog = false
            val uri = state.pendingExportUri
            state.pendingExportUri = null
            // When no export URI is pending, the field is not read and clearPassword() is not
            // called, unlike the import branch.
            if (uri != null) {
                val pwd = field.text.toString()
                state.clearPassword()
                // A blank password needs an extra confirmation before exporting unencrypted.
                if (pwd.isBlank()) {
                    state.showPlainConfirmDialog = true
                    // The URI cleared above is put back so the plain-export confirmation step can
                    // still use it.
                    state.pendingExportUri = uri
                } else {
                    onConfirm(uri, pwd)
                }
                return
            }
        }
        return
    }
}
