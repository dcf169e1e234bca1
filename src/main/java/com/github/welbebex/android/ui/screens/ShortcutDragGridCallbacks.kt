/*
 * Bundles the callbacks through which a shortcut grid reports the dragged id, a new id order and
 * deletions.
 */
package com.github.welbebex.android.ui.screens

data class ShortcutDragGridCallbacks(
    val onDraggedIdChanged: (String?) -> Unit,
    val onOrderChanged: (List<String>) -> Unit,
    val onDeleteShortcut: (String) -> Unit,
)
