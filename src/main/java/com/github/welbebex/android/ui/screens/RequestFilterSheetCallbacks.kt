/*
 * Bundles the handlers for the request filter sheet and the app filter sheet into one value.
 */
package com.github.welbebex.android.ui.screens

data class RequestFilterSheetCallbacks(
    val onSelectFilter: (RequestFilter) -> Unit,
    val onOpenAppFilter: () -> Unit,
    val onDismissFilter: () -> Unit,
    val onSelectApp: (RequestAppOption?) -> Unit,
    val onDismissAppFilter: () -> Unit,
)
