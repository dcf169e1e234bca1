/*
 * Groups the core screen's action handlers, each passed in as a lambda.
 */
package com.github.welbebex.android.ui.screens

data class CoreScreenCallbacks(
    val onForceGc: () -> Unit,
    val onUpdateGeo: (String) -> Unit,
    val onExportDiagnostics: () -> Unit,
    val onUpdateProvider: (type: String, name: String) -> Unit,
)
