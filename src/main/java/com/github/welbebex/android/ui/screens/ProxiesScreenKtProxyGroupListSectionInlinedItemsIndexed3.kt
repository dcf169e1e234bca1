/*
 * Composes one row of a group's node grid inside the group list for each lazy-list index. The row
 * at that index goes to ProxiesGridRow with the group's name and current node, the shared delay
 * cache and testing set, and the select, test and long-press callbacks. Unless reduceMotion is
 * set, the row gets an item-animation modifier, so rows fade and move as groups expand, collapse
 * or reorder.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import com.github.welbebex.android.ui.components.rememberIosHaptic
import androidx.compose.runtime.Composable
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
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
            val row = items[index] as List<IndexedProxy>
            val modifier: Modifier
            // With reduced motion the plain Modifier is used, so rows appear, vanish and move
            // without animation.
            if (reduceMotion) {
                modifier = Modifier
            } else {
                // Delayed fade-in, quick fade-out, placement with animateItem's default spring
                val fadeInSpec = tween<Float>(durationMillis = 220, delayMillis = 60)
                val fadeOutSpec = tween<Float>(durationMillis = 150)
                modifier = with(scope) { Modifier.animateItem(fadeInSpec = fadeInSpec, fadeOutSpec = fadeOutSpec) }
            }
            // groupNow is fixed when this item content is created rather than read from the group
            // during composition, so it changes only when a new instance is built.
            ProxiesGridRow(
                row, cols, groupName.orEmpty(), groupNow.orEmpty(), state.delayCache, state.testingNodes, haptic ?: rememberIosHaptic(),
                callbacks.onSelectProxy, callbacks.onTestSingleNode, onLongPressNode as ((String, String) -> Unit)?, modifier
            )
    }
}
