/*
 * Acts as a composable body that takes a Composer and changed flags and, depending on kind, draws
 * the DNS records list, the rules two-pane view or the VPN tunnel list. The secondary constructors
 * pack differently typed arguments into the same shared slots, and invoke casts them back by kind.
 * A mismatch between constructor and branch therefore fails at the cast. Kinds 0 and 2 forward
 * directly to their screen composable and never read rawChanged. Kinds 1 and 3 check whether the
 * composer may skip, and they keep their callbacks in remembered slots so the callbacks are not
 * rebuilt on every recomposition.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.MainAppStateLambda9
import com.github.welbebex.android.ui.components.IosHapticHelper
import java.time.format.DateTimeFormatter

/**
 * Composable content lambda shared by several call sites, selected by [kind]:
 * 0 and 1 show the DNS records list, 2 the two-pane rules view, any other value the VPN tunnel list.
 */
class DnsScreenLambda18 private constructor(
	val kind: Byte,
	val language: String,
	val queryOrTunnelState: Any?,
	val itemsOrTunnelCallbacks: Any?,
	val formatterRuleOrContext: Any?,
	val diagnosticsOrVpnState: Any?,
	val diagnosticsCallbacksOrModifier: Any?,
	val firstActionOrState: Any?,
	val secondActionOrState: Any?,
) : (Any?, Any?) -> Any? {

	/**
	 * Builds kind 3. The VPN state and the three dialog states fill the last four slots in order.
	 */
	constructor(
		tunnelState: VpnTunnelUiState,
		tunnelCallbacks: VpnTunnelCallbacks,
		language: String,
		context: Context,
		vpnState: MutableState<*>,
		firstDialogState: MutableState<*>,
		secondDialogState: MutableState<*>,
		thirdDialogState: MutableState<*>,
	) : this(3, language, tunnelState, tunnelCallbacks, context, vpnState, firstDialogState, secondDialogState, thirdDialogState)

	/**
	 * Builds kind 2. onListEvent is stored in diagnosticsOrVpnState, onRuleEvent in
	 * firstActionOrState and onDetailEvent in secondActionOrState. changed is accepted but never
	 * stored.
	 */
	constructor(
		language: String,
		query: String,
		data: RulesListData,
		rule: IndexedRule,
		onRuleEvent: Function1<*, *>,
		onDetailEvent: Function1<*, *>,
		onListEvent: Function1<*, *>,
		modifier: Modifier,
		changed: Int,
	) : this(2, language, query, data, rule, onListEvent, modifier, onRuleEvent, onDetailEvent)

	/**
	 * Builds kind 0. All values are stored in parameter order, and changed is discarded.
	 */
	constructor(
		language: String,
		query: String,
		records: List<*>,
		formatter: DateTimeFormatter,
		diagnosticsState: DnsDiagnosticsState,
		diagnosticsCallbacks: DnsDiagnosticsCallbacks,
		onQueryChange: Function1<*, *>,
		onRecordClick: Function1<*, *>,
		changed: Int,
	) : this(0, language, query, records, formatter, diagnosticsState, diagnosticsCallbacks, onQueryChange, onRecordClick)

	/**
	 * Builds kind 1. Here the query slot holds a MutableState instead of a String, and the two
	 * action slots hold the haptic helper and the selected-record state.
	 */
	constructor(
		language: String,
		records: List<*>,
		formatter: DateTimeFormatter,
		diagnosticsState: DnsDiagnosticsState,
		diagnosticsCallbacks: DnsDiagnosticsCallbacks,
		queryState: MutableState<*>,
		hapticHelper: IosHapticHelper,
		selectedRecordState: MutableState<*>,
	) : this(1, language, queryState, records, formatter, diagnosticsState, diagnosticsCallbacks, hapticHelper, selectedRecordState)

	override fun invoke(rawComposer: Any?, rawChanged: Any?): Any? {
		when (kind.toInt()) {
			0 -> {
				val query = queryOrTunnelState as String
				val records = itemsOrTunnelCallbacks as List<*>
				val formatter = formatterRuleOrContext as DateTimeFormatter
				val diagnosticsState = diagnosticsOrVpnState as DnsDiagnosticsState
				val diagnosticsCallbacks = diagnosticsCallbacksOrModifier as DnsDiagnosticsCallbacks
				val onQueryChange = firstActionOrState as Function1<*, *>
				val onRecordClick = secondActionOrState as Function1<*, *>
				val composer = rawComposer as Composer
				// No skip check is made, so every invocation calls DnsRecordsList again.
				DnsRecordsList(language, query, records, formatter, diagnosticsState, diagnosticsCallbacks, onQueryChange, onRecordClick, composer, updateChangedFlags(1))
				return Unit
			}
			1 -> {
				val records = itemsOrTunnelCallbacks as List<*>
				val formatter = formatterRuleOrContext as DateTimeFormatter
				val diagnosticsState = diagnosticsOrVpnState as DnsDiagnosticsState
				val diagnosticsCallbacks = diagnosticsCallbacksOrModifier as DnsDiagnosticsCallbacks
				val queryState = queryOrTunnelState as MutableState<*>
				val hapticHelper = firstActionOrState as IosHapticHelper
				val selectedRecordState = secondActionOrState as MutableState<*>
				val composer = rawComposer as Composer
				val changed = rawChanged as Int
				// The low two bits of changed decide whether the composer may skip. With changed
				// 2, (2 and 3) == 2 makes the first argument false, so the composer may skip to
				// the group end. With 0 or 1 the body runs.
				if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
					// The state value is read inside composition, so a change to the query
					// recomposes this content.
					val query = queryState.value as String
					val queryStateChanged = composer.changed(queryState)
					// The composer matches remembered values by call position. The order of the
					// rememberedValue calls must therefore stay the same on every composition.
					var onQueryChange = composer.rememberedValue()
					if (queryStateChanged || onQueryChange == Composer.Empty) {
						// The query callback is rebuilt only when a different queryState instance
						// arrives, or on first composition.
						onQueryChange = MainAppStateLambda9(queryState, 12)
						composer.updateRememberedValue(onQueryChange)
					}
					val helperChanged = composer.changedInstance(hapticHelper)
					var onRecordClick = composer.rememberedValue()
					if (helperChanged || onRecordClick == Composer.Empty) {
						// The click callback is rebuilt only when the hapticHelper instance
						// changes, or on first composition.
						onRecordClick = DnsScreenLambda3(hapticHelper, selectedRecordState, 0)
						composer.updateRememberedValue(onRecordClick)
					}
					DnsRecordsList(language, query, records, formatter, diagnosticsState, diagnosticsCallbacks, onQueryChange as Function1<*, *>, onRecordClick as Function1<*, *>, composer, 0)
				} else {
					// When skipped, the previous output of this group is kept as it is.
					composer.skipToGroupEnd()
				}
				return Unit
			}
			2 -> {
				val query = queryOrTunnelState as String
				val data = itemsOrTunnelCallbacks as RulesListData
				val rule = formatterRuleOrContext as IndexedRule
				val onRuleEvent = firstActionOrState as Function1<*, *>
				val onDetailEvent = secondActionOrState as Function1<*, *>
				val onListEvent = diagnosticsOrVpnState as Function1<*, *>
				val modifier = diagnosticsCallbacksOrModifier as Modifier
				val composer = rawComposer as Composer
				// Like kind 0, this branch forwards without a skip check.
				RulesExpandedTwoPane(language, query, data, rule, onRuleEvent, onDetailEvent, onListEvent, modifier, composer, updateChangedFlags(1))
				return Unit
			}
			else -> {
				val tunnelState = queryOrTunnelState as VpnTunnelUiState
				val tunnelCallbacks = itemsOrTunnelCallbacks as VpnTunnelCallbacks
				val context = formatterRuleOrContext as Context
				val vpnState: State<*> = diagnosticsOrVpnState as MutableState<*>
				val firstDialogState = diagnosticsCallbacksOrModifier as MutableState<*>
				val secondDialogState = firstActionOrState as MutableState<*>
				val thirdDialogState = secondActionOrState as MutableState<*>
				val composer = rawComposer as Composer
				val changed = rawChanged as Int
				if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
					// Reading vpnState.value during composition makes a VpnState change recompose
					// the tunnel list. Both flags come from the same state.
					val isAlwaysOn = (vpnState.value as VpnState).isAlwaysOn
					val isLockdownEnabled = (vpnState.value as VpnState).isLockdownEnabled
					// None of the three actions checks for changes, so each is created once and
					// kept, holding the dialog state it saw at first composition.
					var firstAction = composer.rememberedValue()
					if (firstAction == Composer.Empty) {
						firstAction = RulesScreenLambda33(firstDialogState, 13)
						composer.updateRememberedValue(firstAction)
					}
					var secondAction = composer.rememberedValue()
					if (secondAction == Composer.Empty) {
						secondAction = RulesScreenLambda33(secondDialogState, 14)
						composer.updateRememberedValue(secondAction)
					}
					var thirdAction = composer.rememberedValue()
					if (thirdAction == Composer.Empty) {
						thirdAction = RulesScreenLambda33(thirdDialogState, 15)
						composer.updateRememberedValue(thirdAction)
					}
					VpnTunnelList(tunnelState, tunnelCallbacks, isAlwaysOn, isLockdownEnabled, language, context, firstAction as Function0<*>, secondAction as Function0<*>, thirdAction as Function0<*>, composer, 114819072)
				} else {
					// The tunnel list keeps its previous output when the composer skips.
					composer.skipToGroupEnd()
				}
				return Unit
			}
		}
	}
}
