/*
 * A stable click handler that forwards a stored insert text and back offset to onInsertSymbol.
 */
package com.github.welbebex.android.ui.screens

internal class ScriptEditorAccessoryBarInsertSymbol(
	private val onInsertSymbol: (String, Int) -> Unit,
	private val insertText: String,
	private val backOffset: Int
): () -> Unit {

	override fun invoke() = onInsertSymbol(insertText, backOffset)
}
