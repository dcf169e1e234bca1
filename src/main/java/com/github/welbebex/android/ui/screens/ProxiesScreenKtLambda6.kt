/*
 * Serves three composable roles chosen by kind: kind 0 restarts ProxiesTabsAnimatedArea, kind 1
 * calls it as content, and kind 2 draws the node list. All three share one set of captured fields.
 * Kind 2 shows the empty placeholder when items is empty. Otherwise it remembers a derived rows
 * state and a list content lambda, each keyed on the inputs it reads, and hands both to a lazy
 * column. The list scroll state comes from listStateHolder's method field.
 */
package com.github.welbebex.android.ui.screens

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.bounceOverscroll

import kotlinx.atomicfu.AtomicFU

import okhttp3.Request

/**
 * Shared body of three lambdas:
 * kind 0 restarts [ProxiesTabsAnimatedArea], kind 1 calls it as content,
 * kind 2 draws the node list (or the empty placeholder).
 */
class ProxiesScreenKtLambda6 private constructor(
    private val kind: Int,
    private val items: List<*>,
    private val state: ProxiesState,
    private val config: ProxiesDisplayConfig,
    private val callbacks: ProxiesCallbacks,
    private val listStateHolder: Request.Builder,
    private val hapticHelper: IosHapticHelper,
    private val colorMode: Boolean,
    private val language: String,
    private val query: String,
    private val onSelect: Function2<*, *, *>,
) : Function2<Any?, Any?, Any?> {

    /**
     * Kind 1 uses the same parameter order as the primary fields.
     */
    constructor(
        items: List<*>,
        state: ProxiesState,
        config: ProxiesDisplayConfig,
        callbacks: ProxiesCallbacks,
        listStateHolder: Request.Builder,
        hapticHelper: IosHapticHelper,
        colorMode: Boolean,
        language: String,
        query: String,
        onSelect: Function2<*, *, *>,
    ) : this(1, items, state, config, callbacks, listStateHolder, hapticHelper, colorMode, language, query, onSelect)

    /**
     * Builds kind 0. The trailing changed value is dropped, and invoke uses its own fixed flags
     * instead.
     */
    constructor(
        items: List<*>,
        state: ProxiesState,
        config: ProxiesDisplayConfig,
        callbacks: ProxiesCallbacks,
        listStateHolder: Request.Builder,
        hapticHelper: IosHapticHelper,
        colorMode: Boolean,
        language: String,
        query: String,
        onSelect: Function2<*, *, *>,
        @Suppress("UNUSED_PARAMETER") changed: Int,
    ) : this(0, items, state, config, callbacks, listStateHolder, hapticHelper, colorMode, language, query, onSelect)

    /**
     * Builds kind 2, whose parameter order differs from the other two: language, state, query,
     * callbacks and haptic helper sit in other positions, so call sites must follow this order.
     */
    constructor(
        items: List<*>,
        language: String,
        config: ProxiesDisplayConfig,
        state: ProxiesState,
        query: String,
        listStateHolder: Request.Builder,
        callbacks: ProxiesCallbacks,
        hapticHelper: IosHapticHelper,
        colorMode: Boolean,
        onSelect: Function2<*, *, *>,
    ) : this(2, items, state, config, callbacks, listStateHolder, hapticHelper, colorMode, language, query, onSelect)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as GapComposer
                // The flags are kind 1's value 262144 with bit 0 added, so the restarted call does
                // not skip.
                val updateChangedFlags = Updater.updateChangedFlags(262145)
                ProxiesTabsAnimatedArea(
                    items, state, config, callbacks, listStateHolder, hapticHelper, colorMode, language, query,
                    onSelect, composer, updateChangedFlags
                )
                return Unit
            }
            1 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The body is skipped only when the low two bits are exactly 2, meaning no force
                // bit. For example, changed 0 or 3 runs the body and changed 2 may skip.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ProxiesTabsAnimatedArea(
                        items, state, config, callbacks, listStateHolder, hapticHelper, colorMode, language, query,
                        onSelect, composer, 262144
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val list = items
                    // With no items, only the localized empty placeholder is drawn under its own
                    // replace-group key.
                    if (list.isEmpty()) {
                        composer.startReplaceGroup(1385690930)
                        IosEmptyProxiesPlaceholder(AppStrings.get("proxies_empty_list_mode", language), composer, 0)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1385860407)
                        // Limits the layout to between 1 and 3 columns, so a configured 0 becomes
                        // 1 and 5 becomes 3.
                        val columns = config.nodeColumns.coerceIn(1, 3)
                        val groupMap = state.groupMap
                        val nodeSortMode = config.nodeSortMode
                        val delayCache = state.delayCache
                        // The rows are recomputed when the items, the group map, the sort mode,
                        // the column count, the query or the delay cache changes. Any other change
                        // to state or config reuses the remembered derived state.
                        val rowsInputsChanged = composer.changed(list) or composer.changed(groupMap) or
                            composer.changed(nodeSortMode) or composer.changed(columns) or
                            composer.changed(query) or composer.changed(delayCache)
                        var rowsState = composer.rememberedValue()
                        if (rowsInputsChanged || rowsState === Composer.Empty) {
                            // derivedStateOf defers building the rows to ProxiesScreenKtLambda9
                            // and only notifies readers when its result changes.
                            rowsState = derivedStateOf(
                                ProxiesScreenKtLambda9(list, listStateHolder, state, config, query, columns)
                            )
                            composer.updateRememberedValue(rowsState)
                        }
                        val rows = rowsState as State<*>
                        // The bottom inset is the navigation-bar height, so the last rows can
                        // scroll above the system bar.
                        val bottomInset = OffsetKt.asPaddingValues(
                            OffsetKt.current(composer).navigationBars,
                            composer
                        ).calculateBottomPadding()
                        // The list state is taken by casting listStateHolder.method, so that field
                        // must hold a LazyListState or this line throws.
                        val listState = listStateHolder.method as LazyListState
                        val modifier = Modifier.fillMaxSize().bounceOverscroll()
                        // The bottom padding adds 115dp to the inset; for example, a 24dp
                        // navigation bar gives 139dp.
                        val contentPadding = PaddingValues(16.dp, 2.dp, 16.dp, 115.dp + bottomInset)
                        val arrangement = Arrangement.SpacedAligned(
                            8.dp,
                            true,
                            `ZslControlImpl$$ExternalSyntheticLambda1`(9.toByte())
                        )
                        // The content lambda is keyed on the rows State object rather than its
                        // value, so it is not rebuilt when only the derived rows change.
                        val contentInputsChanged = composer.changedInstance(list) or composer.changed(columns) or
                            composer.changed(state) or composer.changed(config) or
                            composer.changed(callbacks) or composer.changed(listStateHolder) or
                            composer.changed(rows) or composer.changedInstance(hapticHelper) or
                            composer.changed(colorMode) or composer.changed(onSelect)
                        var content = composer.rememberedValue()
                        if (contentInputsChanged || content === Composer.Empty) {
                            content = ProxiesScreenKtLambda10(
                                list, columns, state, config, callbacks, listStateHolder, hapticHelper, colorMode,
                                onSelect, rows
                            )
                            composer.updateRememberedValue(content)
                        }
                        // The list uses the remembered content lambda, the fill-size
                        // bounce-overscroll modifier and 8dp spacing between items.
                        AtomicFU.LazyColumn(
                            modifier, listState, contentPadding, arrangement, null, null, false, null,
                            content as Function1<*, *>, composer, 24576, 488
                        )
                        composer.endReplaceGroup()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
