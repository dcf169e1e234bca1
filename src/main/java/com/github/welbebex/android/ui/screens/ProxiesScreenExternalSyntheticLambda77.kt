/*
 * Fills either a lazy list builder or a semantics receiver from seven untyped slots whose meaning
 * depends on `$r8$classId`. For id 0, the group list, state, display config, flag, label, haptic
 * helper and callbacks are handed to the per-item composable. For id 1, the sheet state, labels,
 * dismiss callback and coroutine scope become accessibility actions. Each constructor writes the
 * slots in the layout its branch casts them back from, so a change on one side needs the matching
 * change on the other.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.github.welbebex.android.ui.components.IosHapticHelper
import kotlinx.coroutines.CoroutineScope
import okhttp3.`Handshake$$ExternalSyntheticLambda0`

// Class id 0 builds the grouped proxy list items; class id 1 adds the sheet's accessibility actions.
public class `ProxiesScreenKt$$ExternalSyntheticLambda77` : Function1<Any?, Any?> {
    @JvmField
    public val `$r8$classId`: Byte

    /**
     * Holds the group list for id 0 and the SheetState for id 1. Both branches cast it without a
     * null check, so it must be non-null there.
     */
    @JvmField
    public val `f$0`: Any?

    @JvmField
    public val `f$1`: Any?

    @JvmField
    public val `f$2`: Any?

    @JvmField
    public val `f$3`: Boolean

    /**
     * Label handed to the item composable for id 0, and used as the Dismiss action's label for id
     * 1.
     */
    @JvmField
    public val `f$4`: String?

    @JvmField
    public val `f$5`: Any?

    @JvmField
    public val `f$6`: Any?

    public constructor(groups: List<*>?, state: ProxiesState?, config: ProxiesDisplayConfig?,
            flag: Boolean, label: String?, helper: IosHapticHelper?, callbacks: ProxiesCallbacks?) {
        // Id 0 keeps the constructor's parameter order in f$0 to f$6.
        this.`$r8$classId` = 0
        this.`f$0` = groups
        this.`f$1` = state
        this.`f$2` = config
        this.`f$3` = flag
        this.`f$4` = label
        this.`f$5` = helper
        this.`f$6` = callbacks
    }

    override fun invoke(receiver: Any?): Any? {
        val classId = this.`$r8$classId`
        val unit = Unit
        val sixth = this.`f$6`
        val fifth = this.`f$5`
        val third = this.`f$2`
        val second = this.`f$1`
        val first = this.`f$0`
        when (classId.toInt()) {
            0 -> {
                val groups = first as List<*>
                val state = second as ProxiesState?
                val config = third as ProxiesDisplayConfig?
                val helper = fifth as IosHapticHelper?
                val callbacks = sixth as ProxiesCallbacks?
                val content = receiver as LazyListIntervalContent
                // The item count is groups.size, and the keys, content types and item body all
                // index that same list. An empty list therefore adds no items.
                val keySelector = `DnsScreenKt$$ExternalSyntheticLambda24`(26.toByte())
                val size = groups.size
                val keys = `ProxiesScreenKt$proxyGroupListSection$$inlined$itemsIndexed$2`(keySelector,
                    groups)
                val contentTypes = `ProxiesScreenKt$proxyGroupListSection$$inlined$itemsIndexed$2`(groups,
                    7.toByte())
                val itemContent = `ProxiesScreenKt$ProxiesTabsModeContent$lambda$0$0$0$$inlined$itemsIndexed$default$3`(groups,
                    state, config, this.`f$3`, this.`f$4`, helper, callbacks)
                content.items(size, keys, contentTypes, ComposableLambdaImpl(2039820996, true, itemContent))
                return unit
            }
            else -> {
                val state = first as SheetState
                val anchoredDraggableState = state.anchoredDraggableState
                val expandLabel = second as String?
                val collapseLabel = third as String?
                val onDismiss = fifth as Function0<*>?
                val scope = sixth as CoroutineScope?
                val semantics = receiver as SemanticsPropertyReceiver
                // When f$3 is false, no action is set, so the sheet exposes none of dismiss,
                // expand or collapse.
                if (this.`f$3`) {
                    val dismissAction = `Handshake$$ExternalSyntheticLambda0`(onDismiss,
                        2.toByte())
                    semantics.set(SemanticsActions.Dismiss, AccessibilityAction(this.`f$4`, dismissAction))
                    // The current anchor comes from the draggable state's value delegate. For
                    // example, an Expanded sheet that also has a PartiallyExpanded anchor gets
                    // Collapse, while one without that anchor gets neither; Dismiss is set in both
                    // cases.
                    val value = (anchoredDraggableState.`currentValue$delegate` as ParcelableSnapshotMutableState<*>)
                        .value as SheetValue?
                    val partiallyExpanded = SheetValue.PartiallyExpanded
                    // A half-open sheet can be expanded; otherwise it can be collapsed if it has a half-open anchor
                    if (value == partiallyExpanded) {
                        val expandAction = `GapComposer$$ExternalSyntheticLambda0`(state,
                            scope, state, 5.toByte())
                        semantics.set(SemanticsActions.Expand, AccessibilityAction(expandLabel, expandAction))
                    } else if (anchoredDraggableState.anchors.anchors.containsKey(partiallyExpanded)) {
                        val collapseAction = `Recomposer$$ExternalSyntheticLambda6`(state,
                            scope, 25.toByte())
                        semantics.set(SemanticsActions.Collapse, AccessibilityAction(collapseLabel, collapseAction))
                    }
                }
                return unit
            }
        }
    }

    /**
     * Id 1 layout: the sheet state goes into f$0, the expand and collapse labels into f$1 and f$2,
     * and the dismiss label into f$4. The callback and scope go into f$5 and f$6.
     */
    public constructor(enabled: Boolean, sheetState: SheetState?, dismissLabel: String?, expandLabel: String?, collapseLabel: String?,
            onDismiss: Function0<*>?, scope: CoroutineScope?) {
        this.`$r8$classId` = 1
        this.`f$3` = enabled
        this.`f$0` = sheetState
        this.`f$4` = dismissLabel
        this.`f$1` = expandLabel
        this.`f$2` = collapseLabel
        this.`f$5` = onDismiss
        this.`f$6` = scope
    }
}
