/*
 * Groups the routing sheet's event handlers; only onUpdateSelectedPackages is nullable, so callers
 * may leave it out.
 */
package com.github.welbebex.android.ui.screens

data class AppRoutingSheetCallbacks(
    val onToggleShowSystemApps: () -> Unit,
    val onUpdateSelectedPackages: ((Set<String>) -> Unit)?,
    val onTogglePackage: (String) -> Unit,
    val onDismiss: () -> Unit,
)
