/*
 * Carries what the per-app routing list shows; appsEmpty is kept apart from displayApps, so the
 * two can differ.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.InstalledApp
import com.github.welbebex.android.data.PerAppProxyMode

data class AppRoutingListData(
    val currentMode: PerAppProxyMode,
    val selectedPackages: Set<String>,
    val appsEmpty: Boolean,
    val displayApps: List<InstalledApp>,
    val isLoading: Boolean,
    val searchQuery: String,
)
