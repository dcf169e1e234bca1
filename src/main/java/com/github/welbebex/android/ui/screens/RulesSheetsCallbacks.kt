package com.github.welbebex.android.ui.screens

/**
 * Callbacks for the rule sheets: copy, filter choice, tester input and dismissal of each sheet.
 */
data class RulesSheetsCallbacks(
    val onDismissDetail: () -> Unit,
    val onDismissFilter: () -> Unit,
    val onDismissTester: () -> Unit,
    val onCopy: (String) -> Unit,
    val onSelectFilter: (RuleFilter) -> Unit,
    val onTesterInputChange: (String) -> Unit
)
