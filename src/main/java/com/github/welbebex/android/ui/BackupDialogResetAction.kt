/*
 * Resets part of a backup dialog's state when invoked as a callback. The kind code picks the part:
 * 0 and 4 clear the import failure and notice lists, 2 and 3 drop the plain-export confirmation,
 * and 5 and 6 close the import password dialog.
 */
package com.github.welbebex.android.ui

class BackupDialogResetAction(private val state: BackupDialogState, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 4 -> {
                state.importFailures = emptyList()
                state.securityNotices = emptyList()
            }
            2, 3 -> {
                state.showPlainConfirmDialog = false
                state.pendingExportUri = null
            }
            5, 6 -> {
                state.showImportPasswordDialog = false
                state.pendingImportUri = null
                state.clearPassword()
            }
            else -> {
                state.showPasswordDialog = false
                state.pendingExportUri = null
                state.clearPassword()
            }
        }
        return Unit
    }
}
