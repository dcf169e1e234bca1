/*
 * Serves two selection callbacks, chosen by kind. Kind 0 fires a handler when two offsets differ.
 * Any other kind snaps a dragged selection handle to a word edge on its current line and returns
 * the anchor for that edge.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.foundation.text.selection.SelectionLayout
import androidx.compose.foundation.text.selection.CrossStatus
import androidx.compose.foundation.text.selection.SelectableInfo
import androidx.compose.ui.text.TextLayoutResult

private class SelectionHandleLambda(
    val kind: Byte,
    val offset: Int,
    val otherOffset: Int,
    val source: Any,
    val handler: Any,
    val payload: Any?,
) {
    operator fun invoke(): Any {
        return when (kind.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val onSelect = handler as (Any?) -> Unit
                // Equal offsets skip the handler, and either way the result is Unit.
                if (offset != otherOffset) {
                    onSelect(payload)
                }
                Unit
            }
            else -> {
                val info = source as SelectableInfo
                val layoutResult: TextLayoutResult = info.textLayoutResult
                val selectionLayout = handler as SelectionLayout
                // The Lazy payload that gives the current line is read only on this branch.
                val currentLine = ((payload as Lazy<*>).value as Number).toInt()
                val isStartHandle = selectionLayout.isStartHandle
                val isCrossed = selectionLayout.crossStatus == CrossStatus.CROSSED
                val wordBoundary = layoutResult.getWordBoundary(offset)
                val multiParagraph = layoutResult.multiParagraph
                val lineCount = multiParagraph.lineCount
                // Word edges that fall on another line are clamped to the current line.
                val start = if (multiParagraph.getLineForOffset(wordBoundary.start) == currentLine) wordBoundary.start
                else if (currentLine >= lineCount) layoutResult.getLineStart(lineCount - 1)
                else layoutResult.getLineStart(currentLine)
                val end = if (multiParagraph.getLineForOffset(wordBoundary.end) == currentLine) wordBoundary.end
                else if (currentLine >= lineCount) multiParagraph.getLineEnd(lineCount - 1, false)
                else multiParagraph.getLineEnd(currentLine, false)
                // If one word edge already sits at otherOffset, the opposite edge is returned
                // instead. Otherwise isStartHandle xor isCrossed picks the side: with offset 7
                // inside word 6..11, true yields start 6 and false yields end 11.
                if (start == otherOffset) info.anchorForOffset(end)
                else if (end == otherOffset) info.anchorForOffset(start)
                else info.anchorForOffset(if (if (isStartHandle xor isCrossed) offset > end else offset >= start) end else start)
            }
        }
    }
}
