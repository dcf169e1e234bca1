/*
 * Readable twin of the app-routing search bar, kind 2 of the R8-merged UiContentLambda
 * (kotlinx/coroutines/channels), which the app-routing screen calls. The lambda's other kinds
 * stand in readable code elsewhere: kind 1 (update dialog body) in AboutScreenKt, kind 3 (single
 * select list) in the components' CupertinoSingleSelectSheet, kinds 4 and 5 in
 * ProxiesScreenParts.kt, kind 6 (protocol filter) and kind 7 (the "all apps" row) in
 * RequestLogsScreen, the `else` kind (script editor hint) in ScriptsScreenKt; kind 0 was the
 * library's own code.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoSearchBar

// Search bar showing the query from the routing data (kind 2).
@Composable
fun AppRoutingSearchBar(data: AppRoutingListData, onQueryChange: (String) -> Unit, language: String) {
    // Full-width box with 16 horizontal and 6 vertical padding that hosts the
    // search bar.
    Box(Modifier.fillMaxWidth().padding(16.dp, 6.dp)) {
        // Search bar showing the query from the routing data. Edits go to the captured
        // callback, and the placeholder is a localized string looked up with the
        // captured language code.
        CupertinoSearchBar(
            data.searchQuery,
            onQueryChange,
            placeholder = AppStrings.get("app_search_placeholder_short", language),
        )
    }
}
