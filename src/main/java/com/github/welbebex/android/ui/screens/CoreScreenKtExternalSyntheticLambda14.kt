/*
 * Renders one of several string-driven Compose pieces, chosen by `kind`: twelve numbered cases
 * plus a fallback for every other value. Most cases pass `text` on to a named composable such as
 * CoreTopHostsSection or LogsEmptyState. Cases 1, 4, 10 and the fallback build their layout inline
 * from the composer. The object is invoked as a two-argument function with a GapComposer and an
 * Int change mask. Delegating cases ignore that mask, while inline cases use it to decide whether
 * to emit or skip. Both fields are set once at construction, so an instance always draws the same
 * variant.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.github.welbebex.android.R
import com.github.welbebex.android.i18n.AppStrings

import kotlin.io.CloseableKt
import kotlin.text.CharsKt
import kotlin.uuid.UuidKt

// Composable content for several string-based sections; `kind` selects which one is rendered.
class CoreScreenKtExternalSyntheticLambda14(
    @JvmField val text: String,
    @JvmField val kind: Byte) : Function2<Any?, Any?, Any?> {

    /**
     * Takes an extra Int and drops it, so a three-argument call builds the same object as the
     * primary constructor and `unused` never affects what is drawn.
     */
    constructor(
        text: String,
        unused: Int,
        kind: Byte) : this(text, kind)

    /**
     * Every branch casts composerArg to GapComposer, so any other composer type throws
     * ClassCastException, while changedArg is cast to Int only in the inline branches. The result
     * is always Unit.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val rectangleShape = ColorKt.RectangleShape
        // The node-setup callbacks and the layout-node constructor are read once here and shared
        // by the three inline branches that emit a layout node of their own.
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val companion = Modifier.Companion
        val unit = Unit
        when (this.kind.toInt()) {
            0 -> {
                val composer = composerArg as GapComposer
                // The callee gets Updater.updateChangedFlags(1) rather than changedArg, so it
                // works out its own change state from that fixed value instead of the caller's
                // mask.
                CoreTopHostsSection(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            1 -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // Runs the body when bit 0 of the mask is set or the two low bits are not 2, and
                // otherwise lets the composer skip to the group end and keep earlier output. For
                // example, changed = 3 gives (1, true) and draws, while changed = 2 gives (0,
                // false) and may skip.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Builds a full-width box at least 56 dp tall, with 12 dp horizontal and 8 dp
                    // vertical padding. The measure policy on the next line centres its content.
                    val modifier = OffsetKt.padding_VpY3zN4(SizeKt.`heightIn_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 56.0f, 0.0f, 2), 12.0f, 8.0f)
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localsMap = composer.currentCompositionLocalScope()
                    val materializeModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Emits the node in a fixed order. A reusable node is started and created on
                    // first insertion or reused on recomposition. Then the measure policy,
                    // composition locals and key hash are set before reconcile, and the modifier
                    // comes last. end(true) closes the node after its child text.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localsMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    val style = CharsKt.actionLabelStrong(composer)
                    val loonInfoText = com.github.welbebex.android.ui.theme.ColorKt.getLoonInfoText(composer)
                    val align = TextAlign(3)
                    // Draws `text` unchanged in the info text colour with the actionLabelStrong
                    // style, aligned by the TextAlign built from 3.
                    TextKt.Text_Nvy7gAk(text, null, loonInfoText, 0L, null, 0L, align, 0L, 0, false, 0, 0, style, composer, 0, 0, 130042)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val composer = composerArg as GapComposer
                // Like case 0, cases 2, 3 and 5 to 9 and 11 only forward `text` to a named
                // composable with a fixed flag value.
                AppRoutingEmptyPlaceholder(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            3 -> {
                val composer = composerArg as GapComposer
                AppRoutingLoadingPlaceholder(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            4 -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // A row with 14 dp padding on every side, its children laid out from the start
                    // and centred vertically.
                    val modifier = OffsetKt.padding_3ABfNKs(companion, 14.0f)
                    val vertical = Alignment.CenterVertically
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, vertical, composer, 48)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localsMap = composer.currentCompositionLocalScope()
                    val materializeModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localsMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    // Draws a 20 dp info icon tinted RedDanger, then an 8 dp gap, then `text` in
                    // the danger text colour with the callout style, forming a one-line error
                    // notice.
                    val painter = UuidKt.painterResource(R.drawable.ic_ms_info, 0, composer)
                    val redDanger = com.github.welbebex.android.ui.theme.ColorKt.RedDanger
                    IconKt.Icon_ww6aTOc(painter, null, SizeKt.size_3ABfNKs(companion, 20.0f), redDanger, composer, 440)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0f))
                    val loonDangerText = com.github.welbebex.android.ui.theme.ColorKt.getLoonDangerText(composer)
                    val style = CharsKt.callout(composer)
                    TextKt.Text_Nvy7gAk(text, null, loonDangerText, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131066)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            5 -> {
                val composer = composerArg as GapComposer
                DashboardErrorBanner(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            6 -> {
                val composer = composerArg as GapComposer
                LogsEmptyState(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            7 -> {
                val composer = composerArg as GapComposer
                ProfilesEmptyPlaceholder(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            8 -> {
                val composer = composerArg as GapComposer
                IosEmptyProxiesPlaceholder(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            9 -> {
                val composer = composerArg as GapComposer
                ScriptsEmptyState(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            10 -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // A full-width strip filled with IosBlue at 0.08 alpha on a rectangle, padded
                    // 14 dp horizontally and 12 dp vertically.
                    val modifier = OffsetKt.padding_VpY3zN4(ImageKt.background_bw27NRU(SizeKt.fillMaxWidth(companion, 1.0f), Color.`copy_wmQWz5c$default`(0.08f, com.github.welbebex.android.ui.theme.ColorKt.IosBlue), rectangleShape), 14.0f, 12.0f)
                    val vertical = Alignment.CenterVertically
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, vertical, composer, 48)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localsMap = composer.currentCompositionLocalScope()
                    val materializeModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localsMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    // Draws an 18 dp lock icon tinted with the info text colour, followed by a 10
                    // dp gap.
                    val painter = UuidKt.painterResource(R.drawable.ic_ms_lock, 0, composer)
                    val loonInfoText = com.github.welbebex.android.ui.theme.ColorKt.getLoonInfoText(composer)
                    IconKt.Icon_ww6aTOc(painter, null, SizeKt.size_3ABfNKs(companion, 18.0f), loonInfoText, composer, 440)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 10.0f))
                    // The shown string comes from AppStrings.get with the key
                    // vpn_lockdown_active_banner and `text` as its second argument. `text` is
                    // never drawn itself in this branch.
                    val bannerText = AppStrings.get("vpn_lockdown_active_banner", text)
                    val bannerColor = com.github.welbebex.android.ui.theme.ColorKt.getLoonInfoText(composer)
                    val style = CharsKt.calloutLarge(composer)
                    // The banner line uses FontWeight.Medium with the calloutLarge style and the
                    // info text colour.
                    TextKt.Text_Nvy7gAk(bannerText, null, bannerColor, 0L, FontWeight.Medium, 0L, null, 0L, 0, false, 0, 0, style, composer, 1572864, 0, 131002)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            11 -> {
                val composer = composerArg as GapComposer
                VpnLockdownBanner(text, composer, Updater.updateChangedFlags(1))
                return unit
            }
            else -> {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // The fallback covers kind 12 and any other value. It draws a lone badge with no
                // layout node of its own, so unlike the other inline branches it makes no
                // composer.end call.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // As in case 10, the visible text is the localized vpn_always_on_active_badge
                    // string looked up with `text`, not `text` itself.
                    val badgeText = AppStrings.get("vpn_always_on_active_badge", text)
                    val loonSuccessText = com.github.welbebex.android.ui.theme.ColorKt.getLoonSuccessText(composer)
                    val style = CharsKt.subtitleStrong(composer)
                    // Modifier order matters here. Clipping to 6 dp rounded corners comes first,
                    // then the IosGreen fill at 0.14 alpha, then 8 dp by 3 dp padding. This makes
                    // the tint rounded and keeps the padding inside the tinted area.
                    TextKt.Text_Nvy7gAk(badgeText, OffsetKt.padding_VpY3zN4(ImageKt.background_bw27NRU(ClipKt.clip(companion, CloseableKt.RoundedCornerShape_0680j_4(6.0f)), Color.`copy_wmQWz5c$default`(0.14f, com.github.welbebex.android.ui.theme.ColorKt.IosGreen), rectangleShape), 8.0f, 3.0f), loonSuccessText, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131064)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
