/*
 * Reloads the active core config, then refreshes the view model's proxies once that reload
 * returns.
 */
package com.github.welbebex.android.ui

import android.content.Context

import com.github.welbebex.android.core.ClashCore

suspend fun reloadActiveConfigAndRefresh(context: Context, model: ProxiesViewModel) {
    ClashCore.reloadActiveConfig(context)
    model.refreshProxiesOnline()
}
