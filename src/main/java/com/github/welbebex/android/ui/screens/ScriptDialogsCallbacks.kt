/*
 * Bundles the callbacks that the script dialogs call to open editors, pick files, update entries
 * and refresh.
 */
package com.github.welbebex.android.ui.screens

data class ScriptDialogsCallbacks(
    val onOpenNewEditor: () -> Unit,
    val onOpenTemplateEditor: (String) -> Unit,
    val onPickLocalFile: () -> Unit,
    val onEditCode: (String) -> Unit,
    val onUpdateSingle: (String) -> Unit,
    val onRefresh: () -> Unit,
)
