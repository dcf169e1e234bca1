/*
 * Renders one of four Compose variants chosen by `kind`, each driven by `payload` and a packed
 * 64-bit value. Kinds 0 and 2 draw `payload` as text coloured by `packedValue`, and kind 1 hands
 * both to StatusBanner_RPmYEkk. Every other kind treats `payload` as a Modifier and `packedValue`
 * as a DpSize around a cursor handle. The Modifier constructor always yields kind 3, the (String,
 * Long, Int) constructor always yields kind 1, and the (Byte, Long, String) constructor keeps
 * whatever kind the caller gives.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize

import kotlin.text.CharsKt

// Composable content taking a captured object and a packed long (color or size); `kind` selects the variant.
class CoreScreenKtExternalSyntheticLambda15 private constructor(
    @JvmField val kind: Byte,
    @JvmField val payload: Any,
    @JvmField val packedValue: Long) : Function2<Any?, Any?, Any?> {

    constructor(
        packedValue: Long,
        modifier: Modifier) : this(3, modifier, packedValue)

    constructor(
        kind: Byte,
        packedValue: Long,
        text: String) : this(kind, text, packedValue)

    /**
     * The Int argument is dropped, and only `text` and `packedValue` are kept, under kind 1.
     */
    constructor(
        text: String,
        packedValue: Long,
        unused: Int) : this(1, text, packedValue)

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val packed = this.packedValue
        // `forced` is always false, so in kinds 0 and 2 the skip test reduces to bit 0 being set
        // or the two low bits not being 2.
        val forced = false
        val unit = Unit
        when (this.kind.toInt()) {
            0 -> {
                val text = this.payload as String
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(if ((changed and 3) != 2) true else forced, changed and 1)) {
                    val style = CharsKt.calloutLarge(composer)
                    // Draws the text in the packed colour with 14 dp padding on every side and the
                    // calloutLarge style.
                    TextKt.Text_Nvy7gAk(text, OffsetKt.padding_3ABfNKs(Modifier.Companion, 14.0f), packed, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 48, 0, 131064)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val text = this.payload as String
                val composer = composerArg as GapComposer
                // The packed value and `text` go to StatusBanner_RPmYEkk together with a fixed
                // flag value in place of changedArg.
                StatusBanner_RPmYEkk(text, packed, composer, Updater.updateChangedFlags(1))
                return unit
            }
            2 -> {
                val text = this.payload as String
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(if ((changed and 3) != 2) true else forced, changed and 1)) {
                    val style = CharsKt.callout(composer)
                    // Draws bold callout text in the packed colour, with no modifier of its own.
                    TextKt.Text_Nvy7gAk(text, null, packed, 0L, FontWeight.Bold, 0L, null, 0L, 0, false, 0, 0, style, composer, 1572864, 0, 131002)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val modifier = this.payload as Modifier
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // 9205357640488583168L is the packed form of an unspecified DpSize
                    if (packed != 9205357640488583168L) {
                        // The two branches open replace groups with different keys, so switching
                        // between a sized and an unsized handle replaces the group rather than
                        // reusing its slots.
                        composer.startReplaceGroup(-1244013944)
                        // The caller's modifier gets a required minimum width and height taken
                        // from the DpSize, and the remaining bounds keep their defaults. For
                        // example, a size of 20 dp by 24 dp gives a box at least 20 dp wide and 24
                        // dp tall.
                        val sizedModifier = SizeKt.`requiredSizeIn_qDBjuR0$default`(modifier, DpSize.getWidth_D9Ej5fM(packed), DpSize.getHeight_D9Ej5fM(packed), 0.0f, 0.0f, 12)
                        // Children are placed at top centre, so the handle sits at the top middle
                        // of the enlarged box.
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopCenter, false)
                        val hashCode = composer.compositeKeyHashCode.hashCode()
                        val localsMap = composer.currentCompositionLocalScope()
                        val materializeModifier = AbsoluteAlignment.materializeModifier(composer, sizedModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, localsMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materializeModifier, ComposeUiNode.Companion.SetModifier)
                        // Inside the box the handle gets no modifier. end(true) then closes the
                        // box node and end(false) closes the replace group, in that order.
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(null, composer, 0, 1)
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1243644858)
                        // When the size is unspecified, the caller's modifier goes straight to the
                        // handle with no wrapping box.
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(modifier, composer, 0, 0)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
