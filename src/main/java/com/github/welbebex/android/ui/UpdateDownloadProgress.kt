/*
 * The guard for download progress updates, which ignores updates from a job that is no longer the
 * active one.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.data.UpdateChecker

/**
 * Installs a download-progress update, but only while the job with [scopeEpoch] is still the
 * active one and the same asset is being downloaded.
 */
internal suspend fun UpdateDownloadManager.updateDownloadProgress(
    asset: UpdateChecker.ReleaseAsset,
    progress: Int?,
    scopeEpoch: Long,
) {
    // A different token means a newer download job has started, so this stale update returns
    // without touching the state.
    if (activeToken.get() != scopeEpoch) return
    val current = _state.value
    // Only an existing Downloading state for the same asset name is replaced. Any other state is
    // left alone, also one the download's end sets meanwhile, and the progress may be null.
    if (current is UpdateDownloadUiState.Downloading && current.assetName == asset.name) {
        _state.compareAndSet(current, UpdateDownloadUiState.Downloading(current.assetName, progress))
    }
}
