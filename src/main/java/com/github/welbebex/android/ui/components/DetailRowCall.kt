/*
 * Holds one CupertinoDetailRow call's arguments and passes them through unchanged when invoked
 * during composition. onClick is nullable and is handed on as it is, null included.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private class DetailRowCall(
    val label: String,
    val value: String,
    val modifier: Modifier,
    val accentColor: Color,
    val monospace: Boolean,
    val onClick: (() -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        CupertinoDetailRow(label, value, modifier, accentColor, monospace, onClick)
    }
}
