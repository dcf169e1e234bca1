/*
 * Handles the two add-menu entries, and both first close the add sheet by clearing
 * state.showAddSheet. classId 0 then opens a new editor through the callbacks, and any other value
 * starts local file picking.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.ui.components.IosHapticHelper

// 脚本列表：添加菜单 onClick lambda
internal class ScriptsScreenAddSheetLambda(
    val haptic: IosHapticHelper,
    val state: ScriptListDialogsState,
    val callbacks: ScriptDialogsCallbacks,
    val classId: Byte,
) : Function0<Unit> {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                state.showAddSheet = false
                callbacks.onCreateNew.invoke()
            }
            else -> {
                state.showAddSheet = false
                callbacks.onImportLocalFile.invoke()
            }
        }
    }
}
