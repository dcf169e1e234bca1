/*
 * Supplies composable content for the editor's dialogs. It passes the exit and naming dialog
 * flags, the saving flag, the current and default names, and five dialog callbacks to
 * ScriptEditorDialogsHost.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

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
) : Function2<androidx.compose.runtime.GapComposer, Int, Unit> {

    /**
     * Arguments go through in constructor order, so the paired callbacks
     * onDismissExit/onConfirmExit and onConfirmName/onDismissName must stay in the host's
     * parameter order.
     */
    override fun invoke(p1: GapComposer, p2: Int) {
        val flag0 = Updater.updateChangedFlags(819462145)
        ScriptEditorDialogsHost(
            showExitDialog,
            showNameDialog,
            isSaving,
            nameInput,
            defaultName,
            onDismissExit,
            onConfirmExit,
            onNameChange,
            onConfirmName,
            onDismissName,
            p1,
            flag0
        )
    }
}
