/*
 * A one-argument callback whose behaviour depends on classId. The fields first through fourth and
 * enabled hold captured values that each branch casts back to typed locals. Branch 0 fills a lazy
 * list with grouped proxy rows. Branch 1 handles a tap on a legacy text field by focusing it,
 * placing the cursor or clearing a selection. The remaining branch sets up a selection-handle
 * drag. Casting to the wrong types for the chosen classId throws at run time.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.SelectionHandlesKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.DelegatingSoftwareKeyboardController
import androidx.compose.ui.text.TextPainter
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import com.github.welbebex.android.ui.components.IosHapticHelper
import com.github.welbebex.android.ui.components.RemoteIconKt
import kotlin.jvm.internal.Ref.LongRef

class DashboardScreenLambda28(
    val classId: Byte,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val enabled: Boolean,
) : Function1<Any?, Any> {
    override operator fun invoke(p0: Any?): Any {
        when (classId.toInt()) {
            // Here p0 is the lazy list content being built, and first is the list of items to show
            // in one group.
            0 -> {
                val list = first as List<*>
                val summary = second as DashboardProxySummary
                val helper = third as IosHapticHelper
                val onSelect = fourth as Function1<*, *>
                val content = p0 as LazyListIntervalContent
                // The key function is passed in as built, and the row lambda is wrapped in a
                // ComposableLambdaImpl so the grouped items can compose it for each entry.
                val itemKey = DnsScreenLambda24(24)
                val itemContent = ProxiesScreenKtLambda57(summary, enabled, helper, onSelect)
                RemoteIconKt.`cupertinoGroupedItems_6AXeQGM$default`(
                    content,
                    list,
                    null,
                    itemKey,
                    ComposableLambdaImpl(-73907464, true, itemContent),
                    6,
                )
                return Unit
            }
            // Tap handler: p0 is the tap position, and enabled gates cursor placement.
            1 -> {
                val textFieldState = first as LegacyTextFieldState
                val focusRequester = second as FocusRequester
                val selectionState = third as TextFieldSelectionManager
                val offsetMapping = fourth as OffsetMapping
                val offset = p0 as Offset
                // A tap on an unfocused field only requests focus; a tap on a focused field also
                // shows the software keyboard again when a controller is present.
                if (!textFieldState.hasFocus) {
                    FocusRequester.`requestFocus_3ESFkO8$default`(focusRequester)
                } else {
                    val keyboardController = textFieldState.keyboardController
                    if (keyboardController != null) {
                        (keyboardController as DelegatingSoftwareKeyboardController).show()
                    }
                }
                // The cursor or selection is touched only when the field has focus and enabled is
                // true.
                if (textFieldState.hasFocus && enabled) {
                    // Outside selection mode the tap moves the cursor; in selection mode it clears
                    // the selection at the tapped offset instead.
                    if (textFieldState.handleState != HandleState.Selection) {
                        val layoutResult = textFieldState.layoutResult
                        // Without a text layout the position cannot be mapped, so the tap does
                        // nothing more.
                        if (layoutResult != null) {
                            val packedValue = offset.packedValue
                            val processor = textFieldState.processor
                            val onValueChange = textFieldState.onValueChange
                            // Finds the character under the tap in the displayed text, then maps
                            // that index back to the underlying text through offsetMapping.
                            val transformedToOriginal =
                                offsetMapping.transformedToOriginal(layoutResult.getOffsetForPosition_3MmeM6k(packedValue, true))
                            // Reports a copy of the current value whose range starts and ends at
                            // that index, so the cursor sits there with nothing selected.
                            onValueChange.invoke(
                                TextFieldValue.`copy_3r_uNRQ$default`(
                                    processor.processor as TextFieldValue,
                                    null,
                                    TextPainter.TextRange(transformedToOriginal, transformedToOriginal),
                                    5,
                                ),
                            )
                            // The cursor handle state is set only when the field has text.
                            if (textFieldState.textDelegate.text.text.isNotEmpty()) {
                                textFieldState.`handleState$delegate`.value = HandleState.Cursor
                            }
                        }
                    } else {
                        selectionState.`deselect__kEHs6E$foundation`(offset)
                    }
                }
                return Unit
            }
            else -> {
                // Drag-start branch: the two LongRef holders are shared with the rest of the drag
                // handling, which reads what is written here.
                val dragStartRef = first as LongRef
                val textFieldSelectionState = second as TextFieldSelectionState
                val handle = third as Handle
                val dragTotalDistanceRef = fourth as LongRef
                // The start point is the handle's current position, adjusted; the same point is
                // then passed to mark this handle as being dragged.
                dragStartRef.element =
                    SelectionHandlesKt.getAdjustedCoordinates_k_4lQ0M(textFieldSelectionState.getHandlePosition_tuRUvjQ(enabled))
                textFieldSelectionState.updateHandleDragging_Uv8p0NA(handle, dragStartRef.element)
                // The accumulated distance is reset so later movement is measured from this start.
                dragTotalDistanceRef.element = 0L
                // Resets the previous raw drag offset before the new drag begins.
                textFieldSelectionState.previousRawDragOffset = -0x1
                return Unit
            }
        }
    }
}
