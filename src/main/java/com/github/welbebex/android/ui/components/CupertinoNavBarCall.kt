/*
 * Stores the arguments of one CupertinoNavBar call and, when invoked during composition, passes
 * them on unchanged and in the same order, so the call can travel as a value.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class CupertinoNavBarCall(
    val title: String,
    val modifier: Modifier,
    val leading: String?,
    val showBack: Boolean,
    val trailing: String?,
    val onBack: () -> Unit,
    val content: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        CupertinoNavBar(title, modifier, leading, showBack, trailing, onBack, content)
    }
}
