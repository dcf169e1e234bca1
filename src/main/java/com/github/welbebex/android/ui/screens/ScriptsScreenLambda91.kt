/*
 * One value-change callback that writes into a MutableState: id 0 stores the Boolean it receives,
 * and any other id stores filtered text.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.MutableState

private class ScriptsScreenLambda91(
	private val state: MutableState<Any?>,
	private val id: Byte
): (Any?) -> Unit {

	override fun invoke(`it`: Any?) {
		when (id.toInt()) {
			0 -> this.state.value = it as Boolean
			// Keeps only the digits of the entered text
			else -> state.value = buildString {
		// For example, "a1b2" stores "12", and input with no digits stores an empty string.
		for (ch in (`it` as String)) if (ch.isDigit()) append(ch)
	}
		}
	}

}
