/*
 * Composes one of two dialogs for a script item: classId 0 shows the delete confirmation and any
 * other value shows the edit-info dialog. Both dialogs get the same item, dialog state and
 * onDismiss. The Compose compiler passes the composer and the changed flags of this restart lambda.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.welbebex.android.data.ScriptItem

// 脚本列表：删除确认 / 编辑信息对话框 lambda
internal class ScriptsScreenDialogLambda(
    val item: ScriptItem,
    val state: ScriptListDialogsState,
    val onDismiss: Function0<*>,
    changed: Int,
    val classId: Byte,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        when (classId.toInt()) {
            0 -> ScriptDeleteConfirmDialog(item, state, onDismiss as () -> Unit)
            else -> ScriptEditInfoDialog(item, state, onDismiss as () -> Unit)
        }
    }
}
