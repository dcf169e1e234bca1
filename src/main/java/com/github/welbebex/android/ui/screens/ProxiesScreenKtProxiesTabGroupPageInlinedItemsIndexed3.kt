/*
 * Draws one row of the selected group's node grid for a lazy-list item. It takes the row at the
 * given index from items and hands it to ProxiesGridRow, together with the group's current node,
 * the shared delay cache and testing set, and the select, test and long-press callbacks.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.rememberIosHaptic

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
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // The Compose compiler passes the composer and the changed flags, and skips the row while
        // scope and index are unchanged.
            val row = items[index] as List<IndexedProxy>
            // The group's current node is read afresh on every run, so the highlighted node
            // follows targetGroup.now.
            val groupNow = targetGroup?.now
            ProxiesGridRow(
                row, cols, targetGroupName.orEmpty(), groupNow.orEmpty(), state.delayCache, state.testingNodes, haptic ?: rememberIosHaptic(),
                callbacks.onSelectProxy, callbacks.onTestSingleNode, onLongPressNode as ((String, String) -> Unit)?
            )
    }
}
