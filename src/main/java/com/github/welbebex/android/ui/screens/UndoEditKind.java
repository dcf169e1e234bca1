/*
 * Three undo edit kinds: none, an insertion or a deletion.
 */
package com.github.welbebex.android.ui.screens;

public enum UndoEditKind {
    NONE,
    INSERT,
    DELETE
}
