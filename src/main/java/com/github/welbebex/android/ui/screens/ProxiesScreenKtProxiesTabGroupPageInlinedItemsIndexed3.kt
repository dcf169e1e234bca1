/*
 * Draws one row of the selected group's node grid for a lazy-list item. It takes the row at the
 * given index from items and hands it to ProxiesGridRow, together with the group's current node,
 * the shared delay cache and testing set, and the select, test and long-press callbacks.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.ui.components.IosHapticHelper

/**
 * Item content of the node grid on a single-group tab page: one row of [cols] nodes per item.
 */
class ProxiesScreenKtProxiesTabGroupPageInlinedItemsIndexed3(
    val cols: Int,
    val targetGroup: ProxyGroup?,
    val haptic: IosHapticHelper?,
    val callbacks: ProxiesCallbacks,
    val state: ProxiesState,
    val targetGroupName: String?,
    val items: List<*>,
    val onLongPressNode: Function2<*, *, *>?
) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {

    override fun invoke(scope: LazyItemScopeImpl, index: Int, composer: GapComposer, changed: Int) {
        // When changed has neither bit of 6 set, dirty gains 4 if scope differs from the last
        // composition, else 2; the index check below works the same way with 32 or 16.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The value 146 includes the 2 and 16 that the checks above add when scope and index are
        // unchanged; any other masked value makes the row compose.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            val row = items[index] as List<*>?
            composer.startReplaceGroup(-11103643)
            // The group's current node is read afresh on every run, so the highlighted node
            // follows targetGroup.now.
            val groupNow = targetGroup?.now
            ProxiesScreenKt.ProxiesGridRow(
                row, cols, targetGroupName, groupNow, state.delayCache, state.testingNodes, haptic,
                callbacks.onSelectProxy, callbacks.onTestSingleNode, onLongPressNode, null, composer, 2097152, 1024
            )
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
