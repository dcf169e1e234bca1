/*
 * Confirms the edit-info dialog: it resolves the final name and URL from the dialog state, then
 * saves them in a coroutine launched on scope.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import com.github.welbebex.android.data.ScriptItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

 internal class ScriptsScreenLambda45(
    private val state: ScriptListDialogsState,
    private val editingUrl: Boolean,
    private val item: ScriptItem,
    private val scope: CoroutineScope,
    private val onDone: Function0<Unit>,
    private val lang: String,
    private val context: Context,
) : Function0<Unit> {

    override fun invoke() {
        val trimmedName = state.editingInfoName.trim()
        // A name that is blank after trimming falls back to item.name.
        val name = if (trimmedName.isBlank()) item.name else trimmedName
        // When editingUrl is set, the trimmed dialog URL is used even if it is blank; otherwise
        // item.url is kept.
        val url = if (editingUrl) state.editingInfoUrl.trim() else item.url
        // 在协程中保存修改后的名称与地址
        scope.launch {
            saveScriptEditInfo(state, onDone, lang, context, item, name, url)
        }
    }
}
