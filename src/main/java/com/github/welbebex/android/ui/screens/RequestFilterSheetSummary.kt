/*
 * Figures and selections for the filter sheet, keeping the number of records instead of the
 * records.
 */
package com.github.welbebex.android.ui.screens

data class RequestFilterSheetSummary(
    val recordsSize: Int,
    val filteredSize: Int,
    val counts: RequestFilterCounts,
    val selectedFilter: RequestFilter,
    val selectedApp: RequestAppOption?,
)
