/*
 * Composes one group pill per lazy-list index in tabs mode. For each group it looks up the icon,
 * whether the group is selected and whether a group-wide test is running, then passes these with
 * the display and motion settings to ProxiesGroupPill. The tap and long-press actions live in the
 * composer's remembered slots. They are rebuilt only when the name, state, haptic helper or
 * callbacks change, so an unchanged pill keeps the same lambda instances across recompositions.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer

import com.github.welbebex.android.ui.components.IosHapticHelper

/**
 * Item content of the group pill row in tabs mode: one pill per group name.
 */
class ProxiesScreenKtProxiesTabsModeContentInlinedItemsIndexedDefault3(
    val items: List<*>,
    val state: ProxiesState,
    val display: ProxiesDisplayConfig,
    val reduceMotion: Boolean,
    val lang: String?,
    val haptic: IosHapticHelper?,
    val callbacks: ProxiesCallbacks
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
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val name = items[index] as String
            composer.startReplaceGroup(1250735532)
            val icon = state.groupIcons[name] as String?
            val selected = name == state.selectedGroupName
            // Group-wide tests are tracked in testingNodes under the name prefixed with group:,
            // keeping them apart from plain node names.
            val testing = state.testingNodes.contains("group:$name")
            val showGroupIcons = display.showGroupIcons
            // The checks are joined with or rather than ||, so every input is compared and
            // recorded on each run, even after one has already changed.
            val selectChanged = composer.changed(name) or composer.changed(state) or
                composer.changedInstance(haptic) or composer.changed(callbacks)
            var onClick = composer.rememberedValue()
            // Composer.Empty marks a slot with nothing remembered yet, so the first composition
            // always creates the lambda.
            if (selectChanged || onClick === Composer.Empty) {
                // Tapping a pill selects its group unless it is already selected
                onClick = {
                    if (name != state.selectedGroupName) {
                        callbacks.onSelectGroup.invoke(name)
                    }
                }
                composer.updateRememberedValue(onClick)
            }
            val onClickAction = onClick as Function0<*>
            val longClickChanged = composer.changedInstance(haptic) or composer.changed(callbacks) or
                composer.changed(name)
            var onLongClick = composer.rememberedValue()
            if (longClickChanged || onLongClick === Composer.Empty) {
                // Built with variant byte 1 over the haptic helper, callbacks and name; state is
                // not among its keys because this action does not capture it.
                onLongClick = ProfilesScreenKtProfilesListBodyLambda(haptic, callbacks, name, 1.toByte())
                composer.updateRememberedValue(onLongClick)
            }
            val onLongClickAction = onLongClick as Function0<*>
            ProxiesScreenKt.ProxiesGroupPill(
                name, icon, selected, testing, showGroupIcons, reduceMotion, lang,
                onClickAction, onLongClickAction, composer, 0
            )
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
