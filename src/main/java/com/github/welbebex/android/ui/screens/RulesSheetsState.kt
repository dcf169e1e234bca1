package com.github.welbebex.android.ui.screens

/**
 * Rule sheet state; activeDetailRule is null when no detail is open, and filteredCount is shown
 * against totalCount.
 */
data class RulesSheetsState(
    val rules: List<com.github.welbebex.android.data.ParsedRule>,
    val totalCount: Int,
    val filteredCount: Int,
    val selectedFilter: RuleFilter,
    val activeDetailRule: IndexedRule?,
    val showFilterSheet: Boolean,
    val showRuleTester: Boolean,
    val testerInput: String
)
