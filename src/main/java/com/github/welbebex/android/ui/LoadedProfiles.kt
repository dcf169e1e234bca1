/*
 * Kind 0 returns the stored profiles, and any other kind returns the selected profile id.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.data.ConfigManager

private class LoadedProfiles(
    private val model: ProxiesViewModel,
    private val kind: Int,
) {

    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            0 -> ConfigManager.getProfiles(model.getApplication())
            else -> model.selectedProfileId
        }
    }
}
