/*
 * Keeps the observable script list plus per-script and bulk update flags. reload reads every
 * script from ScriptManager and then calls onScriptsChanged.
 * updateAll and updateSingle fetch subscription scripts again from their URLs.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ScriptsListController(
    val context: Context,
    val lang: String,
    val scope: CoroutineScope,
    val onScriptsChanged: () -> Unit,
) {
    var scripts by mutableStateOf<List<ScriptItem>>(emptyList())
    /**
     * Held as a Set, so an id can be in progress only once, and several ids can update in
     * parallel.
     */
    var updatingScriptIds by mutableStateOf<Set<String>>(emptySet()) // multiple ids can be updating in list
    var isUpdatingAll by mutableStateOf(false)

    /**
     * Reads the store on the IO dispatcher, then assigns scripts and calls the callback back in
     * the caller's context.
     */
    suspend fun reload() {
        scripts = withContext(Dispatchers.IO) {
            ScriptManager.getScripts(context)
        }
        onScriptsChanged()
    }

    /**
     * The refresh button: updates every subscription script (one with a URL) in list order. The
     * body is CoreScreenActions' last branch, which is not built; written here for the list.
     */
    fun updateAll() {
        if (isUpdatingAll) return
        val remoteScripts = scripts.filter { script -> script.url.isNotBlank() }
        // Scripts with a blank url count as local; if none remain, a toast says so and nothing is
        // flagged.
        if (remoteScripts.isEmpty()) {
            CupertinoToast.show(AppStrings.get("scripts_no_remote", lang))
            return
        }
        // The flag and ids are set before launching, so a second tap hits the isUpdatingAll check
        // even before the coroutine starts.
        isUpdatingAll = true
        updatingScriptIds += remoteScripts.map { it.id }
        scope.launch { updateAllRemote(remoteScripts) }
    }

    /** The action sheet's "Update": the same run as updateAll for one script, with its own spinner. */
    fun updateSingle(item: ScriptItem) {
        if (item.id in updatingScriptIds) return
        updatingScriptIds += item.id
        scope.launch { updateAllRemote(listOf(item)) }
    }
}
