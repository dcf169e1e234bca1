/*
 * Picks by kind: 0 reloads profiles, 1 refreshes proxies online, and any other value reloads the
 * core's active config and then refreshes proxies.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.core.ClashCore

internal class ReloadProfiles(
    private val model: ProxiesViewModel,
    private val kind: Int,
) {

    suspend fun invokeSuspend() {
        when (kind) {
            0 -> model.reloadProfilesInternal()
            1 -> model.refreshProxiesOnlineSuspend()
            else -> {
                ClashCore.reloadActiveConfig(model.getApplication())
                model.refreshProxiesOnline()
            }
        }
    }
}
