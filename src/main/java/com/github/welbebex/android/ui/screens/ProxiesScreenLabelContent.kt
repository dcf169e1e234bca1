/*
 * Holds a text and an accent flag and renders one of two contents, chosen by which constructor
 * built it. One is a box-centered label whose color depends on the accent flag. The other is
 * RequestDetailTrailingStatus, fed with the same two values. The label path emits its own layout
 * node, sets the measure policy, composition locals, key hash and modifier on it, and then draws
 * the text inside.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.TextStyle

import com.github.welbebex.android.ui.theme.LoonOnAccent
import com.github.welbebex.android.ui.theme.getLoonInfoText

import kotlin.text.CharsKt

// Shared content: kind 0 draws a centered label, kind 1 renders a request detail's trailing status
class ProxiesScreenLabelContent : Function2<GapComposer, Int, Unit> {
    /**
     * Set only by the constructors: the three-argument one sets 1 and the two-argument one sets 0.
     * Any value other than 0 takes the trailing-status path.
     */
    private val kind: Byte
    private val text: String
    private val accent: Boolean

    constructor(spare: Int, text: String, accent: Boolean) {
        kind = 1
        this.accent = accent
        this.text = text
    }

    constructor(text: String, accent: Boolean) {
        kind = 0
        this.text = text
        this.accent = accent
    }

    override fun invoke(composer: GapComposer, flags: Int) {
        when (kind.toInt()) {
            0 -> {
                // When the composer reports nothing to redo, the label is skipped to its group end
                // and the existing node stays as it is.
                if (composer.shouldExecute(flags and 1, flags and 3 != 2)) {
                    val policy: MeasurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    // A new node is created only while inserting. On recomposition the existing
                    // node is reused, and the setters below update its properties.
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    val color: Long
                    // Each branch opens its own replace group, so flipping accent swaps the group
                    // and does not mismatch slots. The accent branch closes its group and then
                    // takes the fixed LoonOnAccent color, while the other reads the theme color
                    // inside its group.
                    if (accent) {
                        composer.startReplaceGroup(-1534145261)
                        composer.end(false)
                        color = LoonOnAccent
                    } else {
                        composer.startReplaceGroup(-1534144685)
                        color = getLoonInfoText(composer)
                        composer.end(false)
                    }
                    val style: TextStyle = CharsKt.actionLabelStrong(composer)
                    TextKt.Text_Nvy7gAk(text, null, color, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131066)
                    // Closes the reusable node opened by startReusableNode, after the text has
                    // been emitted into it.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val changedFlags = Updater.updateChangedFlags(1)
                RequestDetailTrailingStatus(accent, text, composer, changedFlags)
            }
        }
    }
}
