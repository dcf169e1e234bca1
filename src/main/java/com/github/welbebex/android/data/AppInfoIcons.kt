/*
 * Loads all scripts on the IO dispatcher and returns the first with a matching id, or null.
 */
package com.github.welbebex.android.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun findScriptById(context: Context, scriptId: String): ScriptItem? =
    withContext(Dispatchers.IO) {
        ScriptManager.getScripts(context).find { it.id == scriptId }
    }
