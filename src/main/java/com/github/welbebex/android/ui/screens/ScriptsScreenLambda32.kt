/*
 * Runs the script editor's save actions, chosen by classId: 0 confirms the naming dialog and any
 * other id saves directly. Both read the editor text from editorState and pass it with a name to
 * launchScriptSave. Both start a save only when isSaving is false and saveTarget is not null.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.MutableState
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.IosHapticHelper

 internal class ScriptsScreenLambda32 private constructor(
    private val classId: Byte,
    private val captured: Any,
    private val saveTarget: String?,
    private val context: ScriptSaveContext,
    private val editorState: ScriptEditorDocumentState,
    private val nameInput: MutableState<String>,
    private val nameState: MutableState<String>,
    private val showDialog: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>,
) : Function0<Unit> {

    /**
     * Id 1 keeps the haptic helper in captured.
     */
    constructor(
        helper: IosHapticHelper,
        saveTarget: String?,
        context: ScriptSaveContext,
        editorState: ScriptEditorDocumentState,
        nameInput: MutableState<String>,
        nameState: MutableState<String>,
        showDialog: MutableState<Boolean>,
        isSaving: MutableState<Boolean>,
    ) : this(1, helper, saveTarget, context, editorState, nameInput, nameState, showDialog, isSaving)

    /**
     * Id 0 keeps lang in captured, and invoke casts it back to String.
     */
    constructor(
        saveTarget: String?,
        context: ScriptSaveContext,
        editorState: ScriptEditorDocumentState,
        nameInput: MutableState<String>,
        lang: String,
        nameState: MutableState<String>,
        showDialog: MutableState<Boolean>,
        isSaving: MutableState<Boolean>,
    ) : this(0, lang, saveTarget, context, editorState, nameInput, nameState, showDialog, isSaving)

    override fun invoke() {
        when (classId.toInt()) {
            0 -> {       // 确认命名：名称为空时使用默认名称
                val lang = captured as String
                // Whitespace such as "  " trims to empty, so the localized default built from
                // lang is used instead.
                val name = nameInput.value.trim().ifBlank { AppStrings.get("scripts_default_name", lang) }
                nameState.value = name
                showDialog.value = false
                // The dialog is closed even when no save starts.
                if (!isSaving.value && saveTarget != null) {
                    launchScriptSave(context, editorState.textFieldValue.annotatedString.text, name)
                }
            }
            else -> {    // 保存：名称为空时先弹出命名弹窗
                // A blank name opens the naming dialog with an empty name instead of saving, while
                // a non-blank name is saved untrimmed.
                if (nameInput.value.isBlank()) {
                    nameState.value = ""
                    showDialog.value = true
                } else if (!isSaving.value && saveTarget != null) {
                    launchScriptSave(context, editorState.textFieldValue.annotatedString.text, nameInput.value)
                }
            }
        }
    }
}
