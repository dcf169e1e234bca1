/*
 * Composes a quick-node panel inside a column: a padded, full-width box holding a search bar,
 * followed by the node list. The search text lives in searchState, and the bar's change callback
 * is remembered once and writes back into it. The list reads enabledState to decide whether it is
 * active. The node-selection callback is rebuilt only when onSelect, summary or onClear change, so
 * the list gets a stable lambda across recompositions.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.MainAppScreenLambda7
import com.github.welbebex.android.ui.MainAppStateLambda9
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.RemoteIconKt

class DashboardScreenLambda4(
    val searchKey: String,
    val summary: DashboardProxySummary,
    val items: List<*>,
    val helper: IosHapticHelper,
    val onSelect: Function2<*, *, *>,
    val onClear: () -> Unit,
    val searchState: MutableState<*>,
    val enabledState: MutableState<*>,
) : Function3<Any?, Any?, Any?, Any> {
    override operator fun invoke(p0: Any?, p1: Any?, p2: Any?): Any {
        val scope = p0 as ColumnScopeInstance
        val composer = p1 as GapComposer
        var changed = p2 as Int
        // Bits 0x6 unset mean the caller left scope's state unknown, so the composer decides: 0x4
        // for changed, 0x2 for same.
        if ((changed and 0x6) == 0) {
            changed = changed or if (composer.changed(scope)) 0x4 else 0x2
        }
        // The whole body is skipped when nothing changed and the composer allows skipping.
        if (composer.shouldExecute(changed and 0x1, (changed and 0x13) != 0x12)) {
            // Box around the search bar
            val modifier =
                OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(`Modifier$Companion`.`$$INSTANCE`, 1.0f), 16.0f, 6.0f)
            val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
            // The box node is created on first composition and reused afterwards; its child must
            // be composed before the end(true) that closes it.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
            Updater.set_impl(composer, keyHash, `ComposeUiNode$Companion`.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, materialized, `ComposeUiNode$Companion`.SetModifier)
            val searchValue = searchState.value as String?
            var onValueChange = composer.rememberedValue()
            // The value-change lambda captures only searchState, so it is created on the first
            // pass and read back from the same slot afterwards.
            val empty = `Composer$Companion`.Empty
            if (onValueChange === empty) {
                onValueChange = MainAppStateLambda9(searchState, 11)
                composer.updateRememberedValue(onValueChange)
            }
            RemoteIconKt.CupertinoSearchBar(
                searchValue,
                onValueChange as Function1<*, *>,
                null,
                AppStrings.get("quick_node_search_hint", searchKey),
                composer,
                48,
                20,
            )
            // Closes the box node, so the list composed below is a sibling of the box, not a child
            // of it.
            composer.end(true)
            val searchEnabled = enabledState.value as Boolean
            // Uses or rather than || so that every changed call runs and the composer reads the
            // same slots on every pass.
            val inputsChanged = composer.changed(onSelect) or composer.changed(summary) or composer.changed(onClear)
            var onNodeSelected = composer.rememberedValue()
            // When the inputs changed or the slot is empty, a new lambda replaces the stored one;
            // otherwise the stored instance is reused.
            if (inputsChanged || onNodeSelected === empty) {
                val lambda = MainAppScreenLambda7(8, onSelect, summary, onClear, searchState, false)
                composer.updateRememberedValue(lambda)
                onNodeSelected = lambda
            }
            // Scope's change bits (changed and 0xe) are passed on to the list, combined with a
            // fixed flag.
            CoreScreenKt.QuickNodeListContent(
                scope,
                searchKey,
                summary,
                items,
                searchEnabled,
                helper,
                onNodeSelected as Function1<*, *>,
                composer,
                (changed and 0xe) or 0x40000,
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
