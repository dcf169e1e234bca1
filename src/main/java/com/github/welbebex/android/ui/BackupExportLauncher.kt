/*
 * Acts as a (Uri, String) callback that starts an export. It passes the URI and password to
 * launchExport with the scope, context and language it holds.
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.CoroutineScope

class BackupExportLauncher(
    private val persistentScope: CoroutineScope,
    private val appContext: Context,
    private val lang: String,
) : (Uri, String) -> Unit {
    override fun invoke(uri: Uri, password: String) {
        launchExport(persistentScope, appContext, lang, uri, password)
    }
}
