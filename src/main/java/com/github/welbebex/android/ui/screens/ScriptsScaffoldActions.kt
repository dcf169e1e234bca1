/*
 * Holds a fixed set of callback lambdas together so they can be passed as one value.
 */
package com.github.welbebex.android.ui.screens

/**
 * onOpenEditor accepts a null script, while onOpenActions always needs one.
 */
internal data class ScriptsScaffoldActions(
    val onBack: () -> Unit,
    val onUpdateAll: () -> Unit,
    val onOpenAdd: () -> Unit,
    val onOpenEditor: (ScriptEntity?) -> Unit,
    val onOpenActions: (ScriptEntity) -> Unit,
)
