/*
 * Draws the editor scaffold as composable content, forwarding the captured title, saving flag,
 * editor state, and close and save callbacks to ScriptEditorScaffold; it has no source text to
 * pass (null), and the theme's dark mode and the app language come from the composition.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.theme.LocalLoonColors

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
) : @Composable () -> Unit {

    /**
     * The values are fixed per instance, so a new lambda must be built whenever any of them
     * changes for the scaffold to show it.
     */
    @Composable override fun invoke() {
        ScriptEditorScaffold(
            title,
            null,
            isSaving,
            editorState,
            LocalLoonColors.current.isDark,
            LocalAppLanguage.current,
            onCloseRequest,
            onSaveRequest,
        )
    }
}
