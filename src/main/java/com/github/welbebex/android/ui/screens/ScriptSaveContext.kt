/*
 * Carries what a save needs: context, the script being replaced if any, language, a coroutine
 * scope, and progress and completion callbacks.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import com.github.welbebex.android.data.ScriptItem
import kotlinx.coroutines.CoroutineScope

internal data class ScriptSaveContext(
    val context: Context,
    val existingScript: ScriptItem?,
    val lang: String,
    val scope: CoroutineScope,
    val onSavingChange: (Boolean) -> Unit,
    val onSaved: () -> Unit,
)
