/*
 * Holds a Compose-observable editor text value and a bounded undo history of up to 50 snapshots.
 * Every edit goes through updateCode, which stores the new value, reports changed text through
 * onTextChanged, and then either merges the edit into the top undo entry or pushes a new one.
 * Snapshots after the current index are dropped before a push, so a new edit discards any redo
 * branch. undo and redo move through the snapshots (ScriptsScreenLambda62's two bodies), and
 * insertToken types a symbol-bar token as one edit.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.math.abs

internal class ScriptEditorDocumentState(
    value: TextFieldValue,
    val onTextChanged: (String) -> Unit,
) {
    private var textFieldValueState by mutableStateOf(value)
    var textFieldValue: TextFieldValue
        get() = textFieldValueState
        set(value) { textFieldValueState = value }

    /**
     * Starts with the initial value, so index 0 always refers to a real snapshot.
     */
    val undoStack = mutableStateListOf(value)
    private var undoIndexState by mutableIntStateOf(0)
    /** The snapshot on screen; undo is possible above 0 and redo below undoStack's last index. */
    var undoIndex: Int
        get() = undoIndexState
        set(value) { undoIndexState = value }
    private var lastEditTimestampMs = 0L
    var lastEditKind = UndoEditKind.NONE

    /**
     * Typing "a" then "b" within 600 ms pushes one entry for "a" and overwrites it with "b". A
     * typed space ends the merge, so the next letter starts a new entry.
     */
    fun updateCode(new: TextFieldValue, isUndoOrRedo: Boolean = false) {
        val oldText = textFieldValue.annotatedString.text
        textFieldValueState = new
        val newText = new.annotatedString.text

        // A change to the selection or composition alone updates the state but skips the callback
        // and the undo history.
        if (newText == oldText) return

        onTextChanged(newText)

        val now = System.currentTimeMillis()
        // The sign of the length change decides the edit kind. An equal-length replacement counts
        // as NONE and never merges.
        val lenDiff = newText.length - oldText.length
        val currentKind = when {
            lenDiff > 0 -> UndoEditKind.INSERT
            lenDiff < 0 -> UndoEditKind.DELETE
            else -> UndoEditKind.NONE
        }
        // A single typed newline or space closes the current merged undo step
        val isNewline = lenDiff == 1 && new.selection.start in 1..newText.length &&
            (newText[new.selection.start - 1] == '\n' || newText[new.selection.start - 1] == ' ')

        // Consecutive single-character edits of the same kind within 600 ms merge into the top entry
        if (!isUndoOrRedo &&
            undoIndexState > 0 &&
            undoIndexState == undoStack.size - 1 &&
            abs(lenDiff) == 1 &&
            !isNewline &&
            currentKind != UndoEditKind.NONE &&
            currentKind == lastEditKind &&
            now - lastEditTimestampMs in 0..600
        ) {
            // Replaces the top snapshot in place, so the stack size and index stay the same.
            undoStack[undoIndexState] = new
            lastEditTimestampMs = now
            lastEditKind = if (isUndoOrRedo || abs(lenDiff) != 1 || isNewline) UndoEditKind.NONE else currentKind
            return
        }

        while (undoStack.size > undoIndexState + 1) {
            undoStack.removeLast()
        }

        if (undoStack.size >= 50) {
            undoStack.removeFirst()
        }

        undoStack.add(new)
        undoIndexState = undoStack.size - 1
        lastEditTimestampMs = now
        // Multi-character changes such as pastes, newlines and spaces reset the kind, so the next
        // edit cannot merge into this entry.
        lastEditKind = if (isUndoOrRedo || abs(lenDiff) != 1 || isNewline) UndoEditKind.NONE else currentKind
    }

    fun undo() = ScriptsScreenLambda62(null, this, 0).invoke()

    fun redo() = ScriptsScreenLambda62(null, this, 1).invoke()

    /**
     * Replaces the selection with [text] and leaves the caret [caretBackOffset] characters before
     * its end, so "()" with 1 puts the caret between the brackets. It goes through updateCode, so
     * it is one undo step.
     */
    fun insertToken(text: String, caretBackOffset: Int) {
        val value = textFieldValue
        val start = minOf(value.selection.start, value.selection.end)
        val end = maxOf(value.selection.start, value.selection.end)
        val newText = value.text.replaceRange(start, end, text)
        updateCode(TextFieldValue(newText, TextRange(start + text.length - caretBackOffset)))
    }
}
