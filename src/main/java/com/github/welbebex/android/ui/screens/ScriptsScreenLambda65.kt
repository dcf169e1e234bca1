/*
 * Draws the editor scaffold as composable content, forwarding the captured title, file name,
 * modified and saving flags, status text, and close and save callbacks to ScriptEditorScaffold.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

 internal class ScriptsScreenLambda65(
    private val title: String,
    private val fileName: String,
    private val isModified: Boolean,
    private val editorState: ScriptEditorDocumentState,
    private val isSaving: Boolean,
    private val statusText: String,
    private val onCloseRequest: Function0<Unit>,
    private val onSaveRequest: Function0<Unit>,
    changed: Int,
) : Function2<androidx.compose.runtime.GapComposer, Int, Unit> {

    /**
     * The values are fixed per instance, so a new lambda must be built whenever any of them
     * changes for the scaffold to show it.
     */
    override fun invoke(p1: GapComposer, p2: Int) {
        val flag0 = Updater.updateChangedFlags(1)
        ScriptEditorScaffold(
            title,
            fileName,
            isModified,
            editorState,
            isSaving,
            statusText,
            onCloseRequest,
            onSaveRequest,
            p1,
            flag0
        )
    }
}
