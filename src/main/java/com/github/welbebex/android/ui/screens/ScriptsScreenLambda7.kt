/*
 * Handles row actions on the script list: id 0 opens the edit-info dialog, and any other id asks
 * for delete confirmation.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem

// ── Lambda 实现体
 internal class ScriptsScreenLambda7(
    private val state: ScriptListDialogsState,
    private val item: ScriptItem,
    private val classId: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (classId.toInt()) {
            0 -> {       // 编辑信息
                // The name and URL fields are filled from item before editingInfoScript is set, so
                // the dialog opens with the current values.
                state.editingInfoName    = item.name
                state.editingInfoUrl     = item.url
                state.editingInfoScript = item
            }
            else -> {    // case 1 — 删除脚本
                state.deleteConfirmScript = item
            }
        }
    }
}
