/*
 * Lays out the shortcut grid inside a BoxWithConstraints scope. The column count and cell size
 * come from the available width and the font scale, and they are packed into ShortcutGridMetrics
 * in pixels. A single Box node is emitted with the whole grid's height. Each shortcut then becomes
 * a ShortcutDragGridItem in its own movable group keyed by its id. All items share the same
 * metrics, drag state, callbacks and order list, so they are placed and reordered against one
 * coordinate system.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class DashboardScreenLambda16(
    val items: List<ShortcutDef>,
    val wide: Boolean,
    val onClick: Function1<*, *>,
    val onMove: Function1<*, *>,
    val onDrop: Function1<*, *>,
    val counts: Map<String, Int>,
    val title: String,
    val dragState: ShortcutGridDragState,
    val order: List<*>,
) : Function3<Any?, Any?, Any?, Any> {
    override operator fun invoke(p0: Any?, p1: Any?, p2: Any?): Any {
        val scope = p0 as BoxWithConstraintsScopeImpl
        val composer = p1 as GapComposer
        var changed = p2 as Int
        val constraints = scope.constraints
        val density = scope.density
        // Starts at two columns; it is raised to four below only when the width is at least 600dp.
        var shortcutColumns = 0x2
        // When bits 0x6 are clear the caller has not settled whether scope changed, so the
        // composer is asked and the answer is recorded as 0x4 (changed) or 0x2 (same).
        if ((changed and 0x6) == 0) {
            changed = changed or if (composer.changed(scope)) 0x4 else 0x2
        }
        // The body runs unless scope is known to be unchanged and the composer allows skipping;
        // otherwise the whole group is skipped in the else branch.
        if (composer.shouldExecute(changed and 0x1, (changed and 0x13) != 0x12)) {
            val maxWidth =
                if (Constraints.getHasBoundedWidth_impl(constraints)) {
                    density.toDp_u2uoSUM(Constraints.getMaxWidth_impl(constraints))
                } else {
                    // Unbounded width yields infinity, which compares at least 600 and so takes
                    // the four-column path.
                    Float.POSITIVE_INFINITY
                }
            // Four columns from 600dp of width on, two below
            if (Dp.compareTo_0680j_4(maxWidth, 600.0f) >= 0) {
                shortcutColumns = 0x4
            }
            // Width left after the 12dp gutters, split evenly: at 400dp with two columns, (400 -
            // 12) / 2 = 194dp per cell; at 800dp with four, (800 - 36) / 4 = 191dp.
            val shortcutWidth = (maxWidth - (shortcutColumns - 1) * 12.0f) / shortcutColumns
            val localDensity = composer.consume(CompositionLocalsKt.LocalDensity) as Density
            val fontScale = localDensity.fontScale
            // Cell height grows with font scales above 1
            val shortcutHeight = (((if (fontScale < 1.0f) 1.0f else fontScale) - 1.0f) * 0.65f + 1.0f) * 118.0f
            // The metrics are converted to pixels with the composition's LocalDensity, while the
            // width and height passed to each item stay in dp.
            val gridMetrics =
                ShortcutGridMetrics(
                    localDensity.toPx_0680j_4(shortcutWidth),
                    localDensity.toPx_0680j_4(shortcutHeight),
                    localDensity.toPx_0680j_4(12.0f),
                    shortcutColumns,
                )
            // Ceiling division: 5 items over 2 columns gives 3 rows, and no items gives 0 rows.
            val shortcutRows = (items.size + shortcutColumns - 1) / shortcutColumns
            val shortcutGridHeight =
                if (shortcutRows > 0) {
                    // Total height is the rows plus the gutters between them: 3 rows of 118dp give
                    // 3 × 118 + 2 × 12 = 378dp.
                    12.0f * (shortcutRows - 1) + shortcutRows * shortcutHeight
                } else {
                    0.0f
                }
            val gridHeight =
                if (Dp.equals_impl0(shortcutGridHeight, 0.0f) && wide) {
                    10.0f
                } else {
                    shortcutGridHeight
                }
            // Built once per pass and shared by every item in the loop.
            val callbacks = ShortcutDragGridCallbacks(onClick, onMove, onDrop)
            val modifier = SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(`Modifier$Companion`.`$$INSTANCE`, 1.0f), gridHeight)
            val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
            // Emits the Box node inline. It creates a new LayoutNode while inserting and reuses
            // the existing one otherwise, then sets the measure policy, locals, key hash and
            // modifier before the children are composed.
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
            composer.startReplaceGroup(-1915402666)
            for (shortcut in items) {
                // Keying by shortcut id lets each item's composed state follow it when a drag
                // changes the list order.
                composer.startMovableGroup(1304857422, shortcut.id)
                // A shortcut with no entry in counts shows 0.
                val count = counts[shortcut.id] ?: 0x0
                CoreScreenKt.ShortcutDragGridItem(
                    shortcut,
                    ShortcutDragGridItemData(
                        count,
                        shortcutWidth,
                        shortcutHeight,
                        gridMetrics,
                        wide,
                        title,
                        dragState,
                        items,
                        order,
                    ),
                    callbacks,
                    composer,
                    0,
                )
                // Closes this item's movable group; the two ends after the loop close the loop
                // group and then the Box node.
                composer.end(false)
            }
            composer.end(false)
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
