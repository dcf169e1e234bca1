/*
 * Composes a quick-node panel inside a column: a padded, full-width box holding a search bar,
 * followed by the node list. The search text lives in searchState, and the bar's change callback
 * is remembered once and writes back into it. The list reads testingState to decide whether it is
 * active. The node-selection callback is rebuilt only when onSelect, summary or onDismiss change,
 * so the list gets a stable lambda across recompositions.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoSearchBar
import com.github.welbebex.android.ui.components.IosHapticHelper

/**
 * The quick node sheet's body. [lang] is the app language, [items] the main group's nodes that
 * match the search, [onSelect] gets (group, node), and [onDismiss] closes the sheet once a node is
 * picked. [testingState] holds whether a health check is running.
 */
@Composable
fun ColumnScope.QuickNodePanel(
    lang: String,
    summary: DashboardProxySummary,
    items: List<IndexedProxy>,
    helper: IosHapticHelper,
    onSelect: (String, String) -> Unit,
    onDismiss: () -> Unit,
    searchState: MutableState<String>,
    testingState: State<Boolean>,
) {
    // Box around the search bar
    Box(Modifier.fillMaxWidth().padding(16.dp, 6.dp)) {
        val searchValue = searchState.value
        // The value-change lambda captures only searchState, so it is created on the first
        // pass and read back from the same slot afterwards.
        val onValueChange = remember { { query: String -> searchState.value = query } }
        CupertinoSearchBar(
            searchValue,
            onValueChange,
            placeholder = AppStrings.get("quick_node_search_hint", lang),
        )
        // Closes the box node, so the list composed below is a sibling of the box, not a child
        // of it.
    }
    val isTesting = testingState.value
    // When the inputs changed or the slot is empty, a new lambda replaces the stored one;
    // otherwise the stored instance is reused.
    val onNodeSelected = remember(onSelect, summary, onDismiss) {
        { name: String ->
            // The pick goes to the main group; the sheet then closes with a cleared search.
            onSelect(summary.mainGroupName, name)
            onDismiss()
            searchState.value = ""
        }
    }
    QuickNodeListContent(
        lang,
        summary,
        items,
        isTesting,
        helper,
        onNodeSelected,
    )
}
