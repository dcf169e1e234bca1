/*
 * Renderers for lazy-list rows, one per list kind. Each instance holds the list and its shared
 * inputs. Compose calls invoke with an item index, and invoke draws the card for that item.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.github.welbebex.android.data.ScriptItem
import com.github.welbebex.android.ui.components.IosHapticHelper

internal class ScriptsListItemContent(
    private val items: List<ScriptItem>,
    private val updatingScriptIds: Set<String>,
    private val lang: String,
    private val actions: ScriptsScaffoldActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside the bounds of items.
        val script = items[index]
        // Both actions are remembered under the keys actions and script, so the card gets the same
        // instances until one of those keys changes. The two actions differ only in their index
        // argument, 0 or 1.
        val firstAction = remember(actions, script) { ScriptsListScaffoldAction(actions, script, 0) }
        val secondAction = remember(actions, script) { ScriptsListScaffoldAction(actions, script, 1) }
        ScriptListCard(
            script,
            script.id in updatingScriptIds,
            lang,
            firstAction,
            secondAction
        )
    }
}

internal class HiddenShortcutItemContent(
    private val items: List<ShortcutDef>,
    private val lang: String,
    private val haptic: IosHapticHelper,
    private val onShortcutClick: (ShortcutDef) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val shortcut = items[index]
        // Remembering the lambda gives HiddenShortcutCard a stable click handler until
        // onShortcutClick or shortcut changes.
        val onClick = remember(onShortcutClick, shortcut) { { onShortcutClick(shortcut) } }
        HiddenShortcutCard(shortcut, lang, haptic, onClick)
    }
}
