/*
 * Composable lambda that draws one piece of content chosen by kind, from an index and an untyped
 * target captured at construction. Rule meta rows and quick node status delegate straight to their
 * composables. The lazy list and pager kinds find the interval holding a global index and call its
 * item content with the local offset. Kind 3 builds a Row layout node by hand holding three bottom
 * navigation items. Kinds 1 to 3 skip their body when the changed flags say nothing changed.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.lazy.LazyListInterval
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.pager.PagerIntervalContent
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerScopeImpl
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.ParsedRule
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.`ComposableSingletons$LoonComponentsKt`
import com.github.welbebex.android.ui.components.BottomNavItem
import com.github.welbebex.android.ui.components.LatencySlotState

/**
 * Composable content keyed by an index; [kind] selects what is drawn:
 * 0 rule meta row, 1 lazy list item, 2 pager page, 3 bottom navigation row, other quick node status.
 */
class IndexedContentLambda : (GapComposer, Int) -> Unit {
    /**
     * The rule and tab constructors fix this; the three-argument constructor accepts any value.
     */
    val kind: Byte
    /**
     * A global item index for kinds 1 and 2, the selected tab for kind 3, the rule index for kind
     * 0, and changed flags for the last kind.
     */
    val index: Int
    /**
     * Cast in invoke to the type its kind expects; a mismatch throws ClassCastException.
     */
    val target: Any?

    constructor(index: Int, changed: Int, rule: ParsedRule) {
        kind = 0
        this.index = index
        target = rule
    }

    constructor(selectedTab: Int, onTabSelected: (Int) -> Unit) {
        kind = 3
        index = selectedTab
        target = onTabSelected
    }

    constructor(target: Any?, index: Int, kind: Byte) {
        this.kind = kind
        this.target = target
        this.index = index
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: GapComposer, changed: Int) {
        when (kind.toInt()) {
            0 -> {
                RuleCellMetaRow(index, target as ParsedRule, composer, Updater.updateChangedFlags(1))
            }
            1 -> {
                val provider = target as LazyListItemProviderImpl
                // The body runs unless the low two bits of changed equal 2, meaning the inputs are
                // unchanged, in which case the group is skipped.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val interval = provider.intervalContent.intervals.get(index)
                    // Converts the global index into an offset inside its interval, e.g. index 7
                    // in an interval starting at 5 gives item 2.
                    val localIndex = index - interval.startIndex
                    (interval.value as LazyListInterval).item
                        .invoke(provider.itemScope, localIndex, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val provider = target as PagerLazyLayoutItemProvider
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val interval = provider.intervalContent.intervals.get(index)
                    // Same lookup as the list case; every page runs in the shared PagerScopeImpl
                    // scope.
                    val localIndex = index - interval.startIndex
                    (interval.value as PagerIntervalContent).item
                        .invoke(PagerScopeImpl, localIndex, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val onTabSelected = target as (Int) -> Unit
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // 16dp horizontal and 7dp vertical padding, marked as one selectable group for
                    // the three items.
                    val modifier = Modifier.padding(16.dp, 7.dp).selectableGroup()
                    val measurePolicy = rowMeasurePolicy(
                        Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                        Alignment.CenterVertically,
                        composer,
                        54
                    )
                    // Key hash, locals and modifier are read before the node starts so they can be
                    // written into it below.
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materializedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    // A new node is created only while inserting; on recomposition the existing
                    // node is reused.
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializedModifier, ComposeUiNode.SetModifier)
                    // The language is read once and used for all three labels.
                    val language: String = composer.consume(LocalAppLanguage)

                    val dashboardIcon = R.drawable.ic_ms_speed
                    val dashboardLabel = AppStrings.get("nav_dashboard", language)
                    // Selection follows index: 0 dashboard, 1 proxies, 2 settings; any other value
                    // highlights none.
                    val dashboardSelected = index == 0
                    val dashboardChanged = composer.changed(onTabSelected)
                    var onDashboardClick = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The click lambda is rebuilt only when onTabSelected changes or nothing is
                    // remembered yet, so the item keeps a stable callback.
                    if (dashboardChanged || onDashboardClick === empty) {
                        onDashboardClick = { onTabSelected(0) }
                        composer.updateRememberedValue(onDashboardClick)
                    }
                    BottomNavItem(
                        dashboardIcon, null, dashboardLabel, dashboardSelected,
                        onDashboardClick as () -> Unit, composer, 0, 2
                    )

                    // Proxies uses a composable icon instead of a drawable, so its drawable
                    // argument is null and its flags differ.
                    val proxiesIcon = `ComposableSingletons$LoonComponentsKt`.`lambda$704379299`
                    val proxiesLabel = AppStrings.get("nav_proxies", language)
                    val proxiesSelected = index == 1
                    val proxiesChanged = composer.changed(onTabSelected)
                    var onProxiesClick = composer.rememberedValue()
                    if (proxiesChanged || onProxiesClick === empty) {
                        onProxiesClick = { onTabSelected(1) }
                        composer.updateRememberedValue(onProxiesClick)
                    }
                    BottomNavItem(
                        null, proxiesIcon, proxiesLabel, proxiesSelected,
                        onProxiesClick as () -> Unit, composer, 48, 1
                    )

                    val settingsIcon = R.drawable.ic_ms_settings_outlined
                    val settingsLabel = AppStrings.get("nav_settings", language)
                    val settingsSelected = index == 2
                    val settingsChanged = composer.changed(onTabSelected)
                    var onSettingsClick = composer.rememberedValue()
                    if (settingsChanged || onSettingsClick === empty) {
                        onSettingsClick = { onTabSelected(2) }
                        composer.updateRememberedValue(onSettingsClick)
                    }
                    BottomNavItem(
                        settingsIcon, null, settingsLabel, settingsSelected,
                        onSettingsClick as () -> Unit, composer, 0, 2
                    )
                    // Closes the node opened by startReusableNode and must follow the last child.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // index is ORed with 1 and used as the changed flags.
                QuickNodeStatusContent(target as LatencySlotState, composer, Updater.updateChangedFlags(index or 1))
            }
        }
    }
}
