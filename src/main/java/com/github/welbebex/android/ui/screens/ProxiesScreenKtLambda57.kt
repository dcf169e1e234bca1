/*
 * Draws one of two composable bodies chosen by kind: kind 0 draws a group header's trailing slot,
 * and kind 1 draws one node row of the quick node sheet. Both follow the same pattern. They read
 * the argument in p2, fold its change state into the changed flags, and then either run the body
 * or skip to the end of the group. The three captured Any? fields change meaning with kind, and
 * each secondary constructor fixes that meaning by passing its own kind value. Remembered
 * callbacks and semantics blocks are rebuilt only when their inputs change, so their identity
 * stays stable across recompositions.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.iosFocusRing
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.getLoonTextSecondary

import kotlin.text.CharsKt

import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

/**
 * Shared body of two composable lambdas:
 * kind 0 draws the speed-test button (or a trailing text) of a group header,
 * kind 1 draws one node row of the quick node sheet.
 */
class ProxiesScreenKtLambda57 private constructor(
    private val kind: Int,
    private val isTesting: Boolean,
    private val summaryOrOnClick: Any?,
    private val helperOrLabel: Any?,
    private val onSelectOrText: Any?,
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Builds kind 1, which stores the summary, haptic helper and select callback in the three
     * shared fields, in that order.
     */
    constructor(
        summary: DashboardProxySummary,
        isTesting: Boolean,
        helper: IosHapticHelper,
        onSelect: Function1<*, *>,
    ) : this(1, isTesting, summary, helper, onSelect)

    /**
     * Builds kind 0, which stores the click callback, the accessibility label and the fallback
     * text in the three shared fields.
     */
    constructor(
        isTesting: Boolean,
        onClick: Function0<*>,
        label: String,
        text: String,
    ) : this(0, isTesting, onClick, label, text)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        // Each branch casts the shared fields back to the types its constructor stored, so a field
        // swap in either constructor shows up here as a ClassCastException.
        when (kind) {
            0 -> {
                val onClick = summaryOrOnClick as () -> Unit
                val label = helperOrLabel as String
                val text = onSelectOrText as String
                // Whether the speed-test icon or plain text is shown comes from the caller through
                // p2, not from captured state.
                val showIcon = p2 as Boolean
                val composer = p3 as GapComposer
                var changed = p4 as Int
                // The two bits under 0x30 hold p2's change state. When both are clear, the
                // composer decides: 32 means showIcon changed and 16 means it is the same.
                if ((changed and 0x30) == 0) {
                    changed = changed or if (composer.changed(showIcon)) 32 else 16
                }
                // The body is skipped only when bit 0 is clear and the masked flags equal 144. For
                // example, an incoming 0x80 with showIcon unchanged becomes 0x90, and 0x90 and
                // 0x91 gives 144.
                if (composer.shouldExecute(changed and 1, (changed and 0x91) != 144)) {
                    val setModifier = ComposeUiNode.SetModifier
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    val constructor = ComposeUiNode.Constructor
                    // The two branches use different replace-group keys, so toggling showIcon
                    // swaps whole groups instead of reusing the other branch's slots.
                    if (showIcon) {
                        composer.startReplaceGroup(-1096501581)
                        val ringModifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                            .iosFocusRing(RoundedCornerShape(10.dp))
                        // While a test is running the button is disabled, so repeated taps cannot
                        // start another test.
                        val enabled = !isTesting
                        // On first composition rememberedValue returns Composer.Empty, so the
                        // interaction source is created once and then reused on every later
                        // recomposition.
                        var interactionSource = composer.rememberedValue()
                        if (interactionSource === Composer.Empty) {
                            interactionSource = MutableInteractionSource()
                            composer.updateRememberedValue(interactionSource)
                        }
                        val clickableModifier = ringModifier.clickable(
                            interactionSource as MutableInteractionSource,
                            null,
                            enabled,
                            onClick = onClick
                        )
                        val labelChanged = composer.changed(label)
                        var semanticsBlock = composer.rememberedValue()
                        // The semantics block captures label, so it is rebuilt whenever label
                        // changes; otherwise a stale content description would stay.
                        if (labelChanged || semanticsBlock === Composer.Empty) {
                            semanticsBlock = { receiver: SemanticsPropertyReceiver ->
                                receiver.contentDescription = label
                            }
                            composer.updateRememberedValue(semanticsBlock)
                        }
                        val semanticsModifier = clickableModifier.semantics(
                            false,
                            semanticsBlock as SemanticsPropertyReceiver.() -> Unit
                        )
                        // Inlined Box(contentAlignment = Center)
                        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                        // The key hash, the current composition locals and the materialized
                        // modifier are all read before the node is started.
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materialized = composer.materializeModifier(semanticsModifier)
                        // A new layout node is created only while inserting; on recomposition the
                        // existing node is reused and only its properties are updated below.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        // The measure policy, locals, key hash and modifier are set in the same
                        // order in both branches.
                        Updater<ComposeUiNode>(composer).set(measurePolicy, setMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(localMap, setCompositionLocals)
                        `Token$ID$EnumUnboxingLocalUtility`.m(keyHash, composer, setCompositeKeyHash, composer)
                        Updater<ComposeUiNode>(composer).set(materialized, setModifier)
                        // The icon is emitted between startReusableNode and endNode, so it becomes
                        // the only child of the centered box.
                        AnimatedSpeedTestIcon(isTesting, Modifier.size(18.dp), IosBlue, composer, 48)
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else {
                        // Without the icon, a box of the same 48dp minimum size right-aligns the
                        // text, which keeps the header's trailing edge consistent.
                        composer.startReplaceGroup(-1095460384)
                        val boxModifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        // Inlined Box(contentAlignment = CenterEnd)
                        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.CenterEnd, false)
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materialized = composer.materializeModifier(boxModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(measurePolicy, setMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(localMap, setCompositionLocals)
                        `Token$ID$EnumUnboxingLocalUtility`.m(keyHash, composer, setCompositeKeyHash, composer)
                        Updater<ComposeUiNode>(composer).set(materialized, setModifier)
                        TextKt.Text_Nvy7gAk(
                            text, null, getLoonTextSecondary(composer), 0L, null, 0L, null,
                            0L, 0, false, 1, 0, CharsKt.subtitle(composer), composer, 0, 24576, 114682
                        )
                        composer.endNode()
                        composer.endReplaceGroup()
                    }
                } else {
                    // Skipping keeps the previously emitted slot unchanged.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val summary = summaryOrOnClick as DashboardProxySummary
                val helper = helperOrLabel as IosHapticHelper
                val onSelect = onSelectOrText as Function1<*, *>
                // p2 is the list item for this row; its proxy drives both the row content and the
                // click callback.
                val item = p2 as IndexedProxy
                val composer = p3 as GapComposer
                var changed = p4 as Int
                // When bit 0x40 is set the item is compared by instance identity, otherwise with
                // changed; either result is folded in as 32 (changed) or 16 (same).
                if ((changed and 0x30) == 0) {
                    val itemChanged = if ((changed and 0x40) == 0) {
                        composer.changed(item)
                    } else {
                        composer.changedInstance(item)
                    }
                    changed = changed or if (itemChanged) 32 else 16
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x91) != 144)) {
                    val proxy = item.proxy
                    val mainGroupName = summary.mainGroupName
                    // The row counts as active only when its proxy name equals the summary's
                    // active node name exactly.
                    val isActive = proxy.name == summary.activeNodeName
                    val delayCache = summary.delayCache
                    // The click lambda is rebuilt only when the helper, the select callback or the
                    // proxy changes. isTesting is not a key because it is passed straight to the
                    // row.
                    val inputsChanged = composer.changedInstance(helper) or composer.changed(onSelect) or
                        composer.changed(proxy)
                    var onClick = composer.rememberedValue()
                    if (inputsChanged || onClick === Composer.Empty) {
                        onClick = `GapComposer$$ExternalSyntheticLambda0`(helper, onSelect, proxy, 17.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    // The flags passed to QuickNodeSheetRow are 0, so the row works out its own
                    // change state from its arguments.
                    QuickNodeSheetRow(
                        proxy, mainGroupName, isActive, isTesting, delayCache, onClick as Function0<*>,
                        composer, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
