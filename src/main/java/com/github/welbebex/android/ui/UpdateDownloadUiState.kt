/*
 * Models an update download as a closed set of states: idle, downloading, ready to install with a
 * file and flags, or failed with a reason.
 */
package com.github.welbebex.android.ui

import java.io.File

sealed interface UpdateDownloadUiState {
    data object Idle : UpdateDownloadUiState

    /**
     * Progress may be null, so a download can be reported without a progress value.
     */
    data class Downloading(
        val assetName: String,
        val progress: Int?,
    ) : UpdateDownloadUiState

    data class ReadyToInstall(
        val assetName: String,
        val file: File,
        val verified: Boolean,
        val promptInstall: Boolean,
    ) : UpdateDownloadUiState

    data class Failed(
        val assetName: String,
        val reason: String,
    ) : UpdateDownloadUiState
}
