/*
 * Turns a one-argument pick into the three-argument onSelect. With id 0 it passes no item plus a
 * template's nameKey and code; otherwise it passes the item and two nulls.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.ScriptItem

private class ScriptsScreenLambda97(
	private val onSelect: (ScriptItem?, String?, String?) -> Unit,
	private val id: Byte
): (Any?) -> Unit {

	override fun invoke(`it`: Any?) {
		return when (id.toInt()) {
			0 -> this.onSelect(null, (`it` as ScriptTemplate).nameKey, (`it` as ScriptTemplate).code)
			else -> this.onSelect((`it` as ScriptItem), null, null)
		}
	}
}
