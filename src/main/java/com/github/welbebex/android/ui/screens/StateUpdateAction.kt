/*
 * Click action that writes one fixed value into a shared MutableState chosen by kind: null, false
 * or true; for kinds 1 and 6 the function stored in the state is called instead.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates [state] when invoked; [kind] selects whether it is cleared, set, or its stored action is run.
 */
class StateUpdateAction(val state: MutableState<Any?>, val kind: Byte) : () -> Unit {

    override fun invoke() {
        when (kind.toInt()) {
            0 -> state.value = null
            // The state must hold a no-argument function here; a null or any other value makes the
            // cast throw.
            1 -> (state.value as Function0<*>).invoke()
            2 -> state.value = false
            3 -> state.value = null
            4 -> state.value = false
            5 -> state.value = false
            6 -> (state.value as Function0<*>).invoke()
            7 -> state.value = false
            8 -> state.value = true
            9 -> state.value = false
            10 -> state.value = false
            11 -> state.value = false
            12 -> state.value = false
            13 -> state.value = true
            14 -> state.value = true
            else -> state.value = true
        }
    }
}
