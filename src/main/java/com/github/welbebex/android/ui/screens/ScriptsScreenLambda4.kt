/*
 * Closes one of the script list's dialogs or sheets by clearing the matching flag or selected
 * script in the shared ScriptListDialogsState. The ids come in pairs that clear the same target.
 */
package com.github.welbebex.android.ui.screens

 internal class ScriptsScreenLambda4(
    private val state: ScriptListDialogsState,
    private val classId: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (classId.toInt()) {
            0  -> state.showTemplateSheet   = false
            1  -> state.deleteConfirmScript = null
            2  -> state.deleteConfirmScript = null
            3  -> state.showAddSheet        = false
            // The URL import dialog stays open while an import is running.
            4  -> if (!state.isImportingUrl) state.showUrlImportDialog = false
            5  -> if (!state.isImportingUrl) state.showUrlImportDialog = false
            6  -> state.editingInfoScript   = null
            7  -> state.editingInfoScript   = null
            else -> state.actionSheetScript = null                     // case 8
        }
    }
}
