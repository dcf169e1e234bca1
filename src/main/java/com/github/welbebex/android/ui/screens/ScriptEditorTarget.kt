/*
 * Describes what the script editor opens: an existing script by id, or a template by name key and
 * code.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem

data class ScriptEditorTarget(
    val existingScriptId: String?,
    val existingScript: ScriptItem?,
    val templateNameKey: String?,
    val templateCode: String?,
)
