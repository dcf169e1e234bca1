/*
 * Holds the arguments of one RuleFilterActionSheet call so the Compose runtime can invoke it again
 * to recompose that sheet with the same language, filter, counts and callbacks.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

/**
 * Recomposes [RuleFilterActionSheet] with the captured arguments.
 */
class RuleFilterActionSheetRestart(
    val language: String,
    val selectedFilter: RuleFilter,
    val totalCount: Int,
    val filteredCount: Int,
    val onSelectFilter: (RuleFilter) -> Unit,
    val onDismiss: () -> Unit,
    changed: Int
) : @Composable () -> Unit {

    @Composable override fun invoke() {
        // The Compose compiler passes the composer and the changed flags of this restart lambda.
        RuleFilterActionSheet(
            language,
            selectedFilter,
            filteredCount,
            totalCount,
            onSelectFilter,
            onDismiss,
        )
    }
}
