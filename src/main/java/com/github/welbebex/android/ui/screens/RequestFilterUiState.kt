/*
 * Request filter state: the records, counts and selections, plus flags for whether each of the two
 * filter sheets is open.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.RequestRecord

data class RequestFilterUiState(
    val records: List<RequestRecord>,
    val filteredSize: Int,
    val counts: RequestFilterCounts,
    val selectedFilter: RequestFilter,
    val selectedApp: RequestAppOption?,
    val showFilterSheet: Boolean,
    val showAppFilterSheet: Boolean,
)
