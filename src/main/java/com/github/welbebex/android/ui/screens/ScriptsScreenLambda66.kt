/*
 * Supplies composable content for the editor's dialogs. It passes the exit and naming dialog
 * flags, the current name, the app language and five dialog callbacks to
 * ScriptEditorDialogsHost.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.i18n.LocalAppLanguage

 internal class ScriptsScreenLambda66(
    private val showExitDialog: Boolean,
    private val showNameDialog: Boolean,
    private val isSaving: Boolean,
    private val nameInput: String,
    private val defaultName: String,
    private val onDismissExit: Function0<Unit>,
    private val onConfirmExit: Function0<Unit>,
    private val onNameChange: Function1<String, Unit>,
    private val onConfirmName: Function0<Unit>,
    private val onDismissName: Function0<Unit>,
    changed: Int,
) : @Composable () -> Unit {

    /**
     * Confirming the exit dialog discards the edits and dismissing it cancels the discard;
     * isExistingScript has no captured counterpart and is false, so the name dialog shows the
     * save title.
     */
    @Composable override fun invoke() {
        ScriptEditorDialogsHost(
            showExitDialog,
            showNameDialog,
            false,
            nameInput,
            LocalAppLanguage.current,
            onConfirmExit,
            onDismissExit,
            onNameChange,
            onConfirmName,
            onDismissName,
        )
    }
}
