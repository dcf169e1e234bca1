/*
 * Groups the eight handlers for the logs screen's action sheet, filter sheet, copy, export and
 * clear-confirmation flow into one value.
 */
package com.github.welbebex.android.ui.screens

data class LogsOverlaysCallbacks(
    val onDismissActionSheet: () -> Unit,
    val onDismissFilterSheet: () -> Unit,
    val onSelectFilter: (LogFilter) -> Unit,
    val onCopyFiltered: () -> Unit,
    val onRequestExport: () -> Unit,
    val onRequestClearConfirm: () -> Unit,
    val onConfirmClear: () -> Unit,
    val onDismissClearConfirm: () -> Unit
)
