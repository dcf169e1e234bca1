/*
 * Slot content shared by several pieces of the core and proxies screens, chosen by classId.
 * classId 0 draws a provider update control: a secondary-colored status text while active is true,
 * otherwise a tappable box with an update label that calls onAction. classIds 1 to 3 hand
 * language, onAction and active to ModeRow, DashboardShortcutsHeader or QuickNodeSpeedTestAction.
 * Any other classId hands them to ProxiesScreenHeader.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.RemoteIconKt
import com.github.welbebex.android.ui.theme.ColorKt
import kotlin.io.CloseableKt
import kotlin.text.CharsKt

/**
 * classId 0：提供者更新按钮（更新中显示文字）；1..3 及其他：按相同参数重新调用对应的行/标题。
 */
class CoreScreenSlotLambda private constructor(
    val classId: Byte,
    val active: Boolean,
    val language: String,
    val onAction: () -> Unit
) : Function2<GapComposer, Int, Unit> {
    /**
     * Builds classId 0, the provider update control.
     */
    constructor(
        language: String,
        onAction: () -> Unit,
        active: Boolean
    ) : this(0, active, language, onAction)

    /**
     * The caller chooses classId here, and changedFlags is not stored.
     */
    constructor(
        language: String,
        active: Boolean,
        onAction: () -> Unit,
        changedFlags: Int,
        classId: Byte
    ) : this(classId, active, language, onAction)

    /**
     * Always builds classId 3, which recomposes QuickNodeSpeedTestAction.
     */
    constructor(
        active: Boolean,
        language: String,
        onAction: () -> Unit,
        changedFlags: Int
    ) : this(3, active, language, onAction)

    override fun invoke(
        composer: GapComposer,
        changed: Int
    ) {
        when (classId.toInt()) {
            0 -> {
                // The second argument is false only when the changed bits masked with 3 equal
                // exactly 2. When skipped, the earlier output stays in place.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // While active, only the status text is shown, so there is nothing to tap
                    // until active turns false.
                    if (active) {
                        composer.startReplaceGroup(-1182320105)
                        TextKt.Text_Nvy7gAk(
                            AppStrings.get("core_provider_updating", language), null,
                            ColorKt.getLoonTextSecondary(composer), 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            CharsKt.calloutLarge(composer), composer, 0, 0, 131066
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1182066835)
                        // The box is at least 48 by 48 dp, has a focus ring with 10 dp rounded
                        // corners, and calls onAction on click.
                        val modifier = ImageKt.`clickable_oSLSa3U$default`(
                            RemoteIconKt.iosFocusRing(
                                SizeKt.`sizeIn_qDBjuR0$default`(Modifier, 48.0f, 48.0f, 0.0f, 12),
                                CloseableKt.RoundedCornerShape_0680j_4(10.0f)
                            ),
                            false, null, null, onAction, 15
                        )
                        // The box measure policy centers the label inside the tappable area.
                        val policy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap: PersistentCompositionLocalHashMap = composer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                        // Node emission creates the node or reuses it, then sets the measure
                        // policy, locals, key hash and modifier in that order.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                        val label = AppStrings.get("core_provider_update", language)
                        val infoColor = ColorKt.getLoonInfoText(composer)
                        val style: TextStyle = CharsKt.body(composer)
                        // The label is drawn semi-bold in the info color using the body text
                        // style.
                        TextKt.Text_Nvy7gAk(
                            label, null, infoColor, 0L, FontWeight.SemiBold, 0L, null, 0L, 0, false,
                            0, 0, style, composer, 1572864, 0, 131002
                        )
                        // end(true) closes the box node, and end(false) closes the replace group
                        // opened for this branch.
                        composer.end(true)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // Cases 1 to 3 and the default each recompose a whole composable with the captured
                // values. The incoming changed bits are not passed on.
                CoreScreenKt.ModeRow(Updater.updateChangedFlags(1), composer, language, onAction, active)
            }
            2 -> {
                CoreScreenKt.DashboardShortcutsHeader(Updater.updateChangedFlags(1), composer, language, onAction, active)
            }
            3 -> {
                CoreScreenKt.QuickNodeSpeedTestAction(Updater.updateChangedFlags(1), composer, language, onAction, active)
            }
            else -> {
                // Any classId above 3 ends up here, which the second constructor allows.
                ProxiesScreenKt.ProxiesScreenHeader(Updater.updateChangedFlags(1), composer, language, onAction, active)
            }
        }
    }
}
