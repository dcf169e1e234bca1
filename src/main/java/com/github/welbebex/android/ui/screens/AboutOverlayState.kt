/*
 * Holds one snapshot of what the About screen's overlays read, from the sheet and dialog flags to
 * the update result and the pending import URI.
 */
package com.github.welbebex.android.ui.screens

import android.net.Uri
import com.github.welbebex.android.data.UpdateChecker

data class AboutOverlayState(
    val showLogLevelSheet: Boolean,
    val currentLogLevel: String,
    val showResetDialog: Boolean,
    val updateResult: UpdateChecker.CheckResult?,
    val installedVersion: String,
    val isDownloadingUpdate: Boolean,
    val pendingImportUri: Uri?,
)
