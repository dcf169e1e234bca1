/*
 * Holds the arguments of one RuleFilterActionSheet call so the Compose runtime can invoke it again
 * to recompose that sheet with the same title, filter, counts and callbacks.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

/**
 * Recomposes [RuleFilterActionSheet] with the captured arguments.
 */
class RuleFilterActionSheetRestart(
    val title: String,
    val selectedFilter: RuleFilter,
    val totalCount: Int,
    val filteredCount: Int,
    val onSelectFilter: (RuleFilter) -> Unit,
    val onDismiss: () -> Unit,
    changed: Int
) : (GapComposer, Int) -> Unit {

    override fun invoke(composer: GapComposer, changed: Int) {
        // The flags passed on are always updateChangedFlags(1), whatever changed value arrives.
        RuleFilterActionSheet(
            title,
            selectedFilter,
            totalCount,
            filteredCount,
            onSelectFilter,
            onDismiss,
            composer,
            Updater.updateChangedFlags(1)
        )
    }
}
