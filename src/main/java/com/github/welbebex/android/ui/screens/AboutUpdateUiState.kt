/*
 * Immutable snapshot of the About screen's update and settings values; discoveredUpdate and
 * updateDownloadProgress may be null, and readers must handle that.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.UpdateChecker

data class AboutUpdateUiState(
    val installedVersion: String,
    val discoveredUpdate: UpdateChecker.UpdateInfo?,
    val isCheckingUpdate: Boolean,
    val isDownloadingUpdate: Boolean,
    val updateDownloadProgress: Int?,
    val canInstallReady: Boolean,
    val autoCheckUpdate: Boolean,
    val currentLogLevel: String,
)
