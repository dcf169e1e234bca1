/*
 * Composes one of two dialogs for a script item: classId 0 shows the delete confirmation and any
 * other value shows the edit-info dialog. Both dialogs get the same item, dialog state and
 * onDismiss. Each call passes Updater.updateChangedFlags(49) as its changed flags.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.github.welbebex.android.data.ScriptItem

// 脚本列表：删除确认 / 编辑信息对话框 lambda
class ScriptsScreenDialogLambda(
    val item: ScriptItem,
    val state: ScriptListDialogsState,
    val onDismiss: Function0<*>,
    changed: Int,
    val classId: Byte,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, flags: Int) {
        when (classId.toInt()) {
            0 -> ScriptsScreenKt.ScriptDeleteConfirmDialog(item, state, onDismiss, composer, Updater.updateChangedFlags(49))
            else -> ScriptsScreenKt.ScriptEditInfoDialog(item, state, onDismiss, composer, Updater.updateChangedFlags(49))
        }
    }
}
