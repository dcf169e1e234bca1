/*
 * Suspends while the core reloads on the IO dispatcher, then resumes on the caller's context for
 * the rollback and toast. Callers learn of a failure only through the reverted state and prefs.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 切换 IPv6 后按需重载核心;重载失败时把 toggle 复位到 prev 并提示。
 *
 * 规则：只有当 VPN 正在运行（status == RUNNING）且核心已经加载时才重载。
 */
internal suspend fun DnsIpv6ReloadCheck(
    context: Context,
    settingsManager: SettingsManager,
    prev: Boolean,
    lang: String,
    currentIpv6: MutableState<Boolean>,
) {
    // The VPN state is read once; a status change during the reload is not checked again.
    val state = WelbebexVpnService.vpnState.value
    val needsReload = state.status == VpnState.Status.RUNNING && ClashCore.isCoreLoaded()
    if (!needsReload) return   // 不需要 reload,视为成功
    val ok = withContext(Dispatchers.IO) {
        ClashCore.reloadActiveConfig(context)
    }
    if (!ok) {
        // reload 失败 — 回滚 ipv6 到 prev
        settingsManager.prefs.edit().putBoolean("dns_ipv6_enabled", prev).apply()
        currentIpv6.value = prev
        CupertinoToast.show(
            AppStrings.get("core_reload_failed", lang),
            isError = true,
        )
    }
}
