/*
 * Holds a fixed set of callback lambdas together so they can be passed as one value.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem

/**
 * onItemClick opens a script's editor and onItemLongClick its action sheet.
 */
internal data class ScriptsScaffoldActions(
    val onBack: () -> Unit,
    val onUpdateAll: () -> Unit,
    val onAdd: () -> Unit,
    val onItemClick: (ScriptItem) -> Unit,
    val onItemLongClick: (ScriptItem) -> Unit,
)
