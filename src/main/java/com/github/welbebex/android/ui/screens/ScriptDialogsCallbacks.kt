/*
 * Bundles the callbacks that the script dialogs call to open editors, pick files, update entries
 * and refresh.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem

data class ScriptDialogsCallbacks(
    val onCreateNew: () -> Unit,
    val onCreateFromTemplate: (ScriptTemplate) -> Unit,
    val onImportLocalFile: () -> Unit,
    val onEditCode: (ScriptItem) -> Unit,
    val onUpdateSingle: (ScriptItem) -> Unit,
    val onRefresh: () -> Unit,
)
