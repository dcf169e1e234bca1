/*
 * Draws the script template picker. With classId 0 it builds a full-width, vertically scrollable,
 * padded column node and places a grouped section inside it. That section's content is a second
 * instance of this same class with classId 1. The inner instance walks SCRIPT_TEMPLATES and emits
 * one tappable cell per template, with the name and description looked up by lang and a divider
 * before every cell except the first. Tapping a cell runs a remembered lambda that holds
 * onSelectTemplate and that template.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import kotlin.text.`Regex$$ExternalSyntheticLambda0`

// 脚本列表：Column content lambda
class ScriptsScreenColumnLambda(
    val lang: String,
    val onSelectTemplate: Function1<*, *>,
    val classId: Byte,
) : Function3<ColumnScopeInstance, GapComposer, Int, Unit> {
    override fun invoke(scope: ColumnScopeInstance, composer: GapComposer, flags: Int) {
        when (classId.toInt()) {
            0 -> {
                // The body runs only when shouldExecute agrees. For example, flags 16 gives (flags
                // and 0x11) == 16, so false is passed; with bit 1 also clear, the else branch
                // skips to the group end and keeps the previous output.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // Only top (4) and bottom (8) padding are given; mask 5 marks the first and
                    // third values as defaulted.
                    val modifier = OffsetKt.`padding_qDBjuR0$default`(
                        ImageKt.`verticalScroll$default`(
                            SizeKt.fillMaxWidth(Modifier.Companion, 1.0f),
                            ImageKt.rememberScrollState(composer), false, 14
                        ),
                        0.0f, 4.0f, 0.0f, 8.0f, 5
                    )
                    val policy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Opens a reusable layout node, which is created while the composer is
                    // inserting and reused otherwise. The measure policy, composition locals and
                    // key hash are written before reconcile, and the modifier is written after it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // The section content is another ScriptsScreenColumnLambda with classId 1,
                    // wrapped by rememberComposableLambda under key 700590540 so recompositions
                    // keep the same composable lambda.
                    RemoteIconKt.CupertinoGroupedSection(
                        null, null, null, null,
                        Expect_jvmKt.rememberComposableLambda(
                            700590540,
                            ScriptsScreenColumnLambda(lang, onSelectTemplate, 1.toByte()),
                            composer
                        ),
                        composer, 24576, 15
                    )
                    // Closes the node opened by startReusableNode; these two calls must stay
                    // paired or the composer's groups go out of step.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    ScriptsScreenKt.SCRIPT_TEMPLATES.forEachIndexed { index, template ->
                        template as ScriptTemplate
                        // 第一项之前不画分隔线
                        if (index > 0) {
                            // The divider and no-divider branches use distinct group keys, so a
                            // cell does not reuse the other branch's slots; one end(false) below
                            // closes whichever group was opened.
                            composer.startReplaceGroup(1692229543)
                            RemoteIconKt.CupertinoIndentedDivider_ixp7dh8(16.0f, 0.0f, composer, 6, 2)
                        } else {
                            composer.startReplaceGroup(919551528)
                        }
                        composer.end(false)
                        val name = AppStrings.get(template.nameKey, lang)
                        val desc = AppStrings.get(template.descKey, lang)
                        // The click lambda is rebuilt only when onSelectTemplate or this template
                        // changed, or when nothing is stored yet; otherwise the stored one is
                        // reused.
                        val changed = composer.changed(onSelectTemplate) or composer.changed(template)
                        var remembered = composer.rememberedValue()
                        if (changed || remembered == Composer.Companion.Empty) {
                            remembered = `Regex$$ExternalSyntheticLambda0`(onSelectTemplate, template, 10.toByte())
                            composer.updateRememberedValue(remembered)
                        }
                        // The remembered lambda passed near the end is what the cell calls when
                        // tapped.
                        RemoteIconKt.CupertinoCell_HY8N3ZM(
                            null, name, desc, null, 0L, null, true, null, false,
                            remembered as Function0<*>, composer, 12582912, 889
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
