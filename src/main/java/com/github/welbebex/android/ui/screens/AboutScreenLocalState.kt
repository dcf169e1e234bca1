/*
 * Keeps the About screen's own UI flags as Compose snapshot state, so assigning any property here
 * recomposes every composable that reads it.
 */
package com.github.welbebex.android.ui.screens

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.data.UpdateChecker

/**
 * Only the log level and the auto-check flag take values from the constructor; every sheet,
 * dialog, check and import field starts as false or null.
 */
class AboutScreenLocalState(
    currentLogLevel: String,
    autoCheckUpdate: Boolean,
) {
    var showLogLevelSheet by mutableStateOf(false)
    var showResetDialog by mutableStateOf(false)
    /**
     * In this initializer the name refers to the constructor parameter, which seeds the state.
     */
    var currentLogLevel by mutableStateOf(currentLogLevel)
    var autoCheckUpdate by mutableStateOf(autoCheckUpdate)
    var isCheckingUpdate by mutableStateOf(false)
    var updateResult by mutableStateOf<UpdateChecker.CheckResult?>(null)
    var showUpdateDialog by mutableStateOf(false)
    var pendingImportUri by mutableStateOf<Uri?>(null)
}
