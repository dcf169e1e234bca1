/*
 * Handles a tap on a script row: for either classId it runs onAction first and then hands item to
 * onSelected, in that order.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.ui.components.IosHapticHelper

 internal class ScriptsScreenLambda52(
    private val helper: IosHapticHelper,
    private val onAction: Function0<Unit>,
    private val onSelected: Function1<ScriptItem?, Unit>,
    private val item: ScriptItem,
    private val classId: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                onAction()
                onSelected(item)
            }
            else -> {
                onAction()
                onSelected(item)
            }
        }
    }
}
