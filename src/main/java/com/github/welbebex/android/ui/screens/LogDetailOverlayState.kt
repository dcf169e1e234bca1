/*
 * Bundles the log entry shown in detail, its full-timestamp formatter, and the copy and dismiss
 * callbacks.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.LogEntry
import java.time.format.DateTimeFormatter

data class LogDetailOverlayState(
    val activeDetailLog: LogEntry?,
    val fullTimeFormat: DateTimeFormatter,
    val onCopySingle: (LogEntry) -> Unit,
    val onDismissDetail: () -> Unit
)
