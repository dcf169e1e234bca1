package com.github.welbebex.android.ui.components

/**
 * A single action row inside a [CupertinoActionSheet].
 *
 * - [text]: The label displayed for the action.
 * - [isDestructive]: When `true`, renders label in red.
 * - [onClick]: Invoked when this action is tapped.
 */
data class CupertinoActionSheetItem(
    val text: String,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit,
)
