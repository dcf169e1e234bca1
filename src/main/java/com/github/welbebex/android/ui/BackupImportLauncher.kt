/*
 * Acts as a (Uri, String) callback that starts a backup import.
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.CoroutineScope

class BackupImportLauncher(
    private val persistentScope: CoroutineScope,
    private val appContext: Context,
    private val lang: String,
    private val coreActive: Boolean,
    private val state: MainAppState,
    private val vm: ProxiesViewModel,
) : (Uri, String) -> Unit {
    override fun invoke(uri: Uri, password: String) {
        // Language and coreActive are the values given at construction, not read again for each
        // call.
        val request = BackupImportRequest(readBackupPayload(appContext, uri) ?: return, password, lang, coreActive)
        importBackupAsync(persistentScope, appContext, request, state, vm)
    }
}
