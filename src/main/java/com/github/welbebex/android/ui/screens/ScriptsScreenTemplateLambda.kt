/*
 * Toggles sheet flags in the dialog state: classId 0 hides the add sheet and shows the template
 * sheet, and any other value reopens the add sheet.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.ui.components.IosHapticHelper

// 脚本列表：onClick lambda
internal class ScriptsScreenTemplateLambda(
    val haptic: IosHapticHelper,
    val state: ScriptListDialogsState,
    val classId: Byte,
) : Function0<Unit> {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                // Clearing showAddSheet before setting showTemplateSheet swaps one sheet for the
                // other in a single click.
                state.showAddSheet = false
                state.showTemplateSheet = true
            }
            else -> {
                state.showAddSheet = true
            }
        }
    }
}
