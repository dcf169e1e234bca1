/*
 * Holds the logs screen's overlay flags as Compose snapshot state, so any composable that reads a
 * property recomposes when it is assigned.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.data.LogEntry

internal class LogsScreenUiState {
    /**
     * All flags start false and both nullable fields start null, so nothing is open at first.
     */
    var showFilterSheet by mutableStateOf(false)
    var showActionSheet by mutableStateOf(false)
    var showClearConfirm by mutableStateOf(false)
    var activeDetailLog by mutableStateOf<LogEntry?>(null)
    var pendingExportLogs by mutableStateOf<List<LogEntry>?>(null)
}
