/*
 * Draws a scrollable column holding the node's info section, its recent latency history and a row
 * of action buttons. Each layout node is opened with startReusableNode and either creates or
 * reuses a LayoutNode. Its measure policy, composition locals, key hash and modifier are then
 * applied, and end(true) closes the nodes in reverse order. The api proxy is read from the
 * MutableState in f$5 during composition, so a new value reaches both the info and history
 * sections. Button actions are remembered lambdas, rebuilt only when the callbacks or proxy they
 * capture change.
 */
package com.github.welbebex.android.ui.screens

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.WelbebexApi.ApiProxy
import com.github.welbebex.android.data.SpeedTestState
import com.github.welbebex.android.i18n.AppStrings
import kotlin.text.`Regex$$ExternalSyntheticLambda0`
import org.yaml.snakeyaml.tokens.`Token$ID$EnumUnboxingLocalUtility`

// Node detail sheet body: info section, latency history and the test / select action row.
public class `ProxiesScreenKt$$ExternalSyntheticLambda7`(
    name: String?,
    proxy: Proxy?,
    speedTestState: SpeedTestState?,
    enabled: Boolean,
    lang: String?,
    apiProxyState: MutableState<*>,
    onTest: Function0<*>?,
    onTestDone: Function0<*>?,
    group: ProxyGroup?,
    onSelect: Function1<*, *>?
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * f$0 to f$4 go unchanged to NodeDetailInfoSection, with the api proxy read from f$5 inserted
     * after the name. lang also picks the history section's language and the button labels.
     */
    @JvmField
    public val `f$0`: String? = name

    @JvmField
    public val `f$1`: Proxy? = proxy

    @JvmField
    public val `f$2`: SpeedTestState? = speedTestState

    @JvmField
    public val `f$3`: Boolean = enabled

    @JvmField
    public val `f$4`: String? = lang

    /**
     * Its value is read on every run, and a null value leaves the history list empty.
     */
    @JvmField
    public val `f$5`: MutableState<*> = apiProxyState

    @JvmField
    public val `f$6`: Function0<*>? = onTest

    @JvmField
    public val `f$7`: Function0<*>? = onTestDone

    /**
     * Together with a non-null proxy, the presence of this group decides whether the select button
     * is drawn.
     */
    @JvmField
    public val `f$8`: ProxyGroup? = group

    @JvmField
    public val `f$9`: Function1<*, *>? = onSelect

    override fun invoke(columnScope: Any?, composer: Any?, changed: Any?): Any? {
        val gapComposer = composer as GapComposer
        val changedFlags = changed as Int
        // The first argument is bit 0 of the flags, and the second is true unless bits 0x11 equal
        // exactly 16. So 16 gives (0, false) and 17 gives (1, true). When shouldExecute returns
        // false, the body is passed over with skipToGroupEnd.
        if (gapComposer.shouldExecute((changedFlags and 0x11) != 16, changedFlags and 1)) {
            val companion = Modifier.Companion
            // Full width and vertically scrollable through a remembered scroll state, with 4 dp of
            // padding above the content and 12 dp below.
            val columnModifier = OffsetKt.`padding_qDBjuR0$default`(ImageKt.`verticalScroll$default`(SizeKt.fillMaxWidth(companion,
                1.0f), ImageKt.rememberScrollState(gapComposer), false, 14), 0.0f, 4.0f, 0.0f, 12.0f, 5)
            // Children are spaced 14 dp apart and aligned to the start edge.
            val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(14.0f, true,
                `ZslControlImpl$$ExternalSyntheticLambda1`(9.toByte())), Alignment.Companion.Start, gapComposer, 6)
            val columnKeyHash = gapComposer.compositeKeyHashCode.hashCode()
            val columnLocals = gapComposer.currentCompositionLocalScope()
            val columnMaterialized = AbsoluteAlignment.materializeModifier(gapComposer, columnModifier)
            // Column node
            gapComposer.startReusableNode()
            // A first composition inserts a new LayoutNode, while a recomposition steps onto the
            // existing one with useNode. The set_impl calls below then update the node.
            val inserting = gapComposer.inserting
            val nodeFactory = LayoutNode.Constructor
            if (inserting) {
                gapComposer.createNode(nodeFactory)
            } else {
                gapComposer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            Updater.set_impl(gapComposer, columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Updater.set_impl(gapComposer, columnLocals, setLocals)
            val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Updater.set_impl(gapComposer, columnKeyHash, setKeyHash)
            Updater.reconcile_impl(gapComposer)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Updater.set_impl(gapComposer, columnMaterialized, setModifier)
            val state: State<*> = this.`f$5`
            val apiProxy = state.value as ApiProxy?
            val name = this.`f$0`
            val proxy = this.`f$1`
            val speedTestState = this.`f$2`
            val enabled = this.`f$3`
            val lang = this.`f$4`
            ProxiesScreenKt.NodeDetailInfoSection(name, apiProxy, proxy, speedTestState, enabled, lang, gapComposer, 4160)
            val latestProxy = state.value as ApiProxy?
            val history = if (latestProxy != null) {
                latestProxy.history
            } else {
                null
            }
            // The history is capped to its 12 most recent entries. With 20 entries the last 12
            // show, with 5 all five show, and a null proxy or null history shows an empty list.
            ProxiesScreenKt.NodeDetailHistorySection((history ?: emptyList()).takeLast(12), lang, gapComposer, 0)
            // Action row node
            val rowModifier = OffsetKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 4.0f, 0.0f, 2)
            // The buttons sit 10 dp apart and top-aligned, in a full-width row with 4 dp of
            // horizontal padding.
            val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(10.0f, true,
                `ZslControlImpl$$ExternalSyntheticLambda1`(9.toByte())), Alignment.Companion.Top, gapComposer, 6)
            val rowKeyHash = gapComposer.compositeKeyHashCode.hashCode()
            val rowLocals = gapComposer.currentCompositionLocalScope()
            val rowMaterialized = AbsoluteAlignment.materializeModifier(gapComposer, rowModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(nodeFactory)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, rowPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, rowLocals, setLocals)
            `Token$ID$EnumUnboxingLocalUtility`.m(rowKeyHash, gapComposer, setKeyHash, gapComposer)
            Updater.set_impl(gapComposer, rowMaterialized, setModifier)
            val testLabel = AppStrings.get("proxies_test", lang)
            // The default weight gives each button an equal share of the row width, so a single
            // button fills the row and two buttons split it in half.
            val testModifier = RowScopeInstance.`weight$default`(companion)
            val onTest = this.`f$6`
            val onTestChanged = gapComposer.changed(onTest)
            val onTestDone = this.`f$7`
            // Using or rather than || makes both changed calls run on every pass, so each
            // callback's comparison slot is visited in the same order every time.
            val testInvalid = onTestChanged or gapComposer.changed(onTestDone)
            var testAction = gapComposer.rememberedValue()
            val empty = Composer.Companion.Empty
            // Composer.Companion.Empty marks a slot that has never held a value, so the lambda is
            // built on the first run and reused until a callback changes.
            if (testInvalid || testAction === empty) {
                testAction = `ProxiesScreenKt$$ExternalSyntheticLambda11`(onTest, onTestDone)
                gapComposer.updateRememberedValue(testAction)
            }
            ProxiesScreenKt.DetailActionButton(testLabel, false, testModifier, testAction as Function0<*>?, gapComposer, 48)
            // The select button is only shown when the node belongs to a group
            if (this.`f$8` != null && proxy != null) {
                gapComposer.startReplaceGroup(1135884605)
                val selectLabel = AppStrings.get("node_select", lang)
                val selectModifier = RowScopeInstance.`weight$default`(companion)
                val onSelect = this.`f$9`
                // The action captures the proxy as well as onSelect, so showing a different node
                // rebuilds it.
                val selectInvalid = gapComposer.changed(onSelect) or gapComposer.changed(proxy)
                var selectAction = gapComposer.rememberedValue()
                if (selectInvalid || selectAction === empty) {
                    selectAction = `Regex$$ExternalSyntheticLambda0`(onSelect, proxy, 2.toByte())
                    gapComposer.updateRememberedValue(selectAction)
                }
                ProxiesScreenKt.DetailActionButton(selectLabel, true, selectModifier, selectAction as Function0<*>?, gapComposer, 48)
                gapComposer.end(false)
            } else {
                // An empty group with its own key keeps the slot layout consistent when the button
                // is hidden.
                gapComposer.startReplaceGroup(1136180593)
                gapComposer.end(false)
            }
            // Closes the row node and then the column node, matching the two startReusableNode
            // calls.
            gapComposer.end(true)
            gapComposer.end(true)
        } else {
            gapComposer.skipToGroupEnd()
        }
        return Unit
    }
}
