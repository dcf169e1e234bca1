/*
 * Composes one row of a group's node grid inside the group list for each lazy-list index. The row
 * at that index goes to ProxiesGridRow with the group's name and current node, the shared delay
 * cache and testing set, and the select, test and long-press callbacks. Unless reduceMotion is
 * set, the row gets an item-animation modifier, so rows fade and move as groups expand, collapse
 * or reorder.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.layout.LazyLayoutAnimateItemElement
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier

import com.github.welbebex.android.ui.components.IosHapticHelper

/**
 * Item content of the node grid in the group list: one row of [cols] nodes per item,
 * animated unless [reduceMotion] is set.
 */
class ProxiesScreenKtProxyGroupListSectionInlinedItemsIndexed3(
    val items: List<*>,
    val reduceMotion: Boolean,
    val cols: Int,
    val groupName: String?,
    val groupNow: String?,
    val state: ProxiesState,
    val haptic: IosHapticHelper?,
    val callbacks: ProxiesCallbacks,
    val onLongPressNode: Function2<*, *, *>?
) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {

    override fun invoke(scope: LazyItemScopeImpl, index: Int, composer: GapComposer, changed: Int) {
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            val row = items[index] as List<*>?
            composer.startReplaceGroup(-2042638123)
            val modifier: Modifier
            // With reduced motion the plain Modifier is used, so rows appear, vanish and move
            // without animation.
            if (reduceMotion) {
                modifier = Modifier
            } else {
                // Delayed fade-in, quick fade-out, placement with the shared group list spring
                val fadeInSpec = tween<Float>(durationMillis = 220, delayMillis = 60)
                val fadeOutSpec = tween<Float>(durationMillis = 150)
                val groupListPlacementSpec = ProxiesScreenKt.groupListPlacementSpec
                modifier = LazyLayoutAnimateItemElement(fadeInSpec, groupListPlacementSpec, fadeOutSpec)
            }
            // groupNow is fixed when this item content is created rather than read from the group
            // during composition, so it changes only when a new instance is built.
            ProxiesScreenKt.ProxiesGridRow(
                row, cols, groupName, groupNow, state.delayCache, state.testingNodes, haptic,
                callbacks.onSelectProxy, callbacks.onTestSingleNode, onLongPressNode, modifier, composer, 2097152, 0
            )
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
