/*
 * Profile action handlers; because onNavigateToOverride is nullable, callers must check it before
 * invoking it.
 */
package com.github.welbebex.android.ui.screens

data class ProfileActionSheetCallbacks(
    val onEdit: () -> Unit,
    val onRequestDelete: () -> Unit,
    val onRefreshSubscription: (String) -> Unit,
    val onNavigateToOverride: ((String) -> Unit)?
)
