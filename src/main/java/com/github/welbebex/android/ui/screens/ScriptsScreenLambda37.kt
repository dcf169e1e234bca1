/*
 * Dismisses a dialog backed by a nullable string. Id 0 resets the state to null and any other id
 * resets it to an empty string; both then call onDismiss.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.MutableState

internal class ScriptsScreenLambda37(
    private val onDismiss: Function0<Unit>,
    private val state: MutableState<String?>,
    private val classId: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                state.value = null
                onDismiss.invoke()
            }
            else -> {
                state.value = ""
                onDismiss.invoke()
            }
        }
    }
}
