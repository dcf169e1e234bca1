/*
 * Click handler for a script row: id 0 opens the script's editor, and any other id opens its
 * actions, both through the shared ScriptsScaffoldActions.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem

internal class ScriptsListScaffoldAction(
	private val actions: ScriptsScaffoldActions,
	private val script: ScriptItem,
	private val id: Byte
): () -> Unit {

	override fun invoke() {
		return when (id.toInt()) {
			0 -> actions.onItemClick(script)
			else -> actions.onItemLongClick(script)
		}
	}
}
