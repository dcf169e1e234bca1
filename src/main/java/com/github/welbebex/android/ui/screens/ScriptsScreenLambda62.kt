/*
 * Undoes (id 0) or redoes (other ids) in the script editor by moving undoIndex through undoStack
 * and restoring that snapshot as textFieldValue.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.ui.components.IosHapticHelper

// ── Lambda 实现体
 internal class ScriptsScreenLambda62(
    private val helper: IosHapticHelper?,
    private val state: ScriptEditorDocumentState,
    private val classId: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (classId.toInt()) {
            0 -> {       // 撤销
                // At index 0 there is nothing to undo, and the call does nothing.
                if (state.undoIndex > 0) {
                    state.undoIndex--
                    state.lastEditKind = UndoEditKind.NONE
                    state.textFieldValue = state.undoStack[state.undoIndex]
                    // The restored text is reported through onTextChanged so the text listener
                    // sees the new content.
                    state.onTextChanged(state.textFieldValue.annotatedString.text)
                }
            }
            else -> {    // 重做
                // Redo needs an entry past undoIndex, so with a three-entry stack it stops at
                // index 2.
                if (state.undoIndex < state.undoStack.size - 1) {
                    state.undoIndex++
                    state.lastEditKind = UndoEditKind.NONE
                    state.textFieldValue = state.undoStack[state.undoIndex]
                    state.onTextChanged(state.textFieldValue.annotatedString.text)
                }
            }
        }
    }
}
