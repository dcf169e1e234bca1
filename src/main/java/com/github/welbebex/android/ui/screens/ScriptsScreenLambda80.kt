/*
 * Holds the arguments for one of two composable calls and runs it when invoked with a Composer.
 * When id is 0 it draws ScriptEditorAccessoryBar; any other id draws QuickNodeSheetRow. The two
 * secondary constructors set id and fill the shared untyped fields extra0 and extra1, and invoke
 * casts them back.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable
import com.github.kr328.clash.core.model.Proxy

private class ScriptsScreenLambda80(
	private val id: Byte,
	private val first: Boolean,
	private val second: Boolean,
	private val text: String,
	private val action: () -> Unit,
	private val extra0: Any,
	private val extra1: Any
): @Composable () -> Unit {

	@Composable override fun invoke() {
		// The casts here hold only if the fields were filled by the constructor that matches this
		// id; a mismatch throws ClassCastException.
		return when (id.toInt()) {
			0 -> ScriptEditorAccessoryBar(this.first, this.second,
			this.text, this.action, this.extra0 as () -> Unit, this.extra1 as (String, Int) -> Unit)
			else -> QuickNodeSheetRow(this.extra0 as Proxy, this.text, this.first,
	this.second, this.extra1 as Map<String, com.github.welbebex.android.data.SpeedTestState>, this.action)
		}
	}

	/**
	 * Sets id 1, keeps lang in text, the proxy in extra0 and the latency map in extra1.
	 */
	constructor(
		proxy: Proxy,
		lang: String,
		isSelected: Boolean,
		compact: Boolean,
		latencyMap: Map<*, *>,
		onSelect: () -> Unit
	) : this(1, isSelected, compact, lang, onSelect, proxy, latencyMap)

	/**
	 * Sets id 0, keeps footerText in text, selectTuning in extra0 and insertSymbol in extra1.
	 */
	constructor(
		enabled: Boolean,
		compact: Boolean,
		footerText: String,
		commentToken: () -> Unit,
		selectTuning: () -> Unit,
		insertSymbol: (String, Int) -> Unit
	) : this(0, enabled, compact, footerText, commentToken, selectTuning, insertSymbol)
}
