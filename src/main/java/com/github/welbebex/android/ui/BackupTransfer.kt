/*
 * Moves a backup between a file the user picked (a SAF URI) and the app: exportBackupToUri writes
 * BackupManager's export there, with or without a password; readBackupPayload reads a picked file
 * into the payload that waits in BackupDialogState.importPayload, and
 * importWelbebexFullFromContent restores from it and names what could not be restored. Results
 * are shown as toasts in the app language; the caller puts the failures in the import dialog.
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.net.Uri
import com.github.welbebex.android.data.BackupManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** One part of a backup that was not restored, as the import dialog lists it. */
data class BackupRestoreFailure(val message: String) {
    override fun toString() = message
}

/** A security rule applied while restoring (a script disabled for review, say). */
data class BackupSecurityNotice(val message: String) {
    override fun toString() = message
}

/** What an import restored and what it could not. */
data class BackupImportOutcome(
    val importedCount: Int,
    val failures: List<BackupRestoreFailure>,
)

/**
 * A backup file's bytes as a string, one char per byte (ISO-8859-1), so an encrypted backup
 * survives the trip through a String unchanged; importWelbebexFullFromContent turns it back.
 * Null when the file cannot be read.
 */
fun readBackupPayload(context: Context, uri: Uri): String? = runCatching {
    context.contentResolver.openInputStream(uri)?.use { String(it.readBytes(), Charsets.ISO_8859_1) }
}.getOrNull()

/**
 * Writes a backup of settings, profiles and scripts to [uri], encrypted under [password] unless
 * it is null or blank. Blocking: callers run it on Dispatchers.IO.
 */
fun exportBackupToUri(context: Context, uri: Uri, appLanguage: String, password: String?): Result<Unit> {
    val result = runCatching {
        context.contentResolver.openOutputStream(uri, "wt") ?: throw IOException(uri.toString())
    }.mapCatching { stream -> BackupManager.exportBackup(context, stream, password).getOrThrow() }
    result.fold(
        { CupertinoToast.show(AppStrings.get("saved_toast", appLanguage)) },
        {
            CupertinoToast.show(
                AppStrings.get("settings_backup_failed", appLanguage).replace("{reason}", it.message ?: it.javaClass.simpleName),
                isError = true,
            )
        },
    )
    return result
}

/** Runs exportBackupToUri on Dispatchers.IO in [scope], which outlives the dialog that asked. */
fun launchExport(scope: CoroutineScope, context: Context, appLanguage: String, uri: Uri, password: String?) {
    scope.launch(Dispatchers.IO) { exportBackupToUri(context, uri, appLanguage, password) }
}

/**
 * Restores the backup in [welbebexJson] (readBackupPayload's form), trying [password] when it is
 * encrypted. A failure (a wrong password, say) carries
 * BackupManager's own message; on success every warning and security restriction is a failure
 * to report.
 */
fun importWelbebexFullFromContent(
    context: Context,
    welbebexJson: String,
    password: String?,
    appLanguage: String,
): Result<BackupImportOutcome> {
    val bytes = welbebexJson.toByteArray(Charsets.ISO_8859_1)
    return BackupManager.importBackupDetailed(context, ByteArrayInputStream(bytes), password).map { result ->
        CupertinoToast.show(AppStrings.get("backup_imported_toast", appLanguage).replace("{n}", result.totalImported.toString()))
        BackupImportOutcome(
            result.totalImported,
            (result.securityRestrictions + result.warnings).distinct().map(::BackupRestoreFailure),
        )
    }
}
