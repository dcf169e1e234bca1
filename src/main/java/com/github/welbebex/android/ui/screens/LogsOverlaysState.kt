/*
 * An immutable snapshot of the log count, the filtered entries, the chosen filter, and which
 * sheets or dialogs are visible.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.LogEntry

data class LogsOverlaysState(
    val logsCount: Int,
    val filteredLogs: List<LogEntry>,
    val selectedFilter: LogFilter,
    val showActionSheet: Boolean,
    val showFilterSheet: Boolean,
    val showClearConfirm: Boolean
)
