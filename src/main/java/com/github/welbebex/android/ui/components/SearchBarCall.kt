/*
 * Holds one CupertinoSearchBar call's arguments, including a nullable placeholder, and forwards
 * them unchanged when invoked during composition.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class SearchBarCall(
    val query: String,
    val onQueryChange: (String) -> Unit,
    val modifier: Modifier,
    val placeholder: String?,
) {
    @Composable
    operator fun invoke() {
        CupertinoSearchBar(query, onQueryChange, modifier, placeholder)
    }
}
