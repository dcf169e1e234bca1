/*
 * Keeps the observable script list plus per-script and bulk update flags. refresh reloads every
 * script from ScriptsStore and then calls onScriptsChanged.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.data.ScriptItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
    suspend fun refresh() {
        scripts = withContext(Dispatchers.IO) {
            ScriptsStore(context).getAll()
        }
        onScriptsChanged()
    }
}
