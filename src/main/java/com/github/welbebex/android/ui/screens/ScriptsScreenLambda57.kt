/*
 * Writes a new text value into one field of ScriptListDialogsState: 0 sets the edit name, 1 the
 * edit URL, 2 the import name, and any other id the import URL.
 */
package com.github.welbebex.android.ui.screens

// ── Lambda 实现体
 internal class ScriptsScreenLambda57(
    private val state: ScriptListDialogsState,
    private val classId: Byte,
) : Function1<String, Unit> {

    override fun invoke(v: String) {
        when (classId.toInt()) {
            0 -> state.editingInfoName  = v
            1 -> state.editingInfoUrl   = v
            2 -> state.importUrlName = v
            else -> state.importUrl = v   // case 3
        }
    }
}
