/*
 * Holds the request log screen's Compose state: search text, filter choices, which sheets are open
 * and the detail record. Every property is snapshot state, so writes recompose its readers.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class RequestLogsUiState(
    searchQuery: String,
    selectedFilter: RequestFilter,
    selectedProtocol: RequestProtocolFilter,
    selectedApp: RequestAppOption?
) {
    var searchQuery by mutableStateOf(searchQuery)
    var selectedFilter by mutableStateOf(selectedFilter)
    var selectedProtocol by mutableStateOf(selectedProtocol)
    var selectedApp by mutableStateOf(selectedApp)
    var showFilterActionSheet by mutableStateOf(false)
    var showAppFilterSheet by mutableStateOf(false)
    var showClearActionSheet by mutableStateOf(false)
    /**
     * Null when no record detail is shown.
     */
    var activeDetailRecordId by mutableStateOf<Long?>(null)
}
