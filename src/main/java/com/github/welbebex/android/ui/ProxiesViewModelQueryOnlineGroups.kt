/*
 * Builds the online proxy view by asking the core for group names and then for each group in turn.
 * Each group's proxy delays are overlaid with values cached for the given scope. The result is an
 * ordered list of visible names plus a map from name to group.
 */
package com.github.welbebex.android.ui

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.core.ClashCore

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive

/**
 * Builds the online group list from a live core query, overlaying delays cached for the given
 * scope. Hidden groups are skipped.
 */
internal suspend fun ProxiesViewModel.queryOnlineGroups(
    startScopeEpoch: Long,
    startScopeId: String,
): Pair<List<String>, Map<String, ProxyGroup>> {
    val names = ClashCore.queryGroupNames()
    val visibleGroups = mutableListOf<String>()
    val onlineData = HashMap<String, ProxyGroup>(names.size)
    for (name in names) {
        // Cancellation is checked before each core query, so a cancelled caller stops between
        // groups.
        coroutineContext.ensureActive()
        // A group the core returns null for is left out of both the list and the map.
        val live = ClashCore.queryGroup(name) ?: continue
        if (live.hidden) continue
        visibleGroups += name
        val liveProxies = live.proxies
        val overlayProxies = List(liveProxies.size) { i ->
            val proxy = liveProxies[i]
            // Qualified `group:node` key first, then the bare node name. Without a cached value,
            // out-of-range delays are normalised to -1.
            val cached = cacheStore.readDelayInScope(
                startScopeEpoch,
                startScopeId,
                "$name:${proxy.name}",
            ) ?: cacheStore.readDelayInScope(
                startScopeEpoch,
                startScopeId,
                proxy.name,
            )
            // For example, a cached 150 wins even when the live delay is 0. Without a cache entry,
            // a live delay of 65535 or 0 becomes -1, while a live delay of 230 is kept.
            when {
                cached != null -> proxy.copy(delay = cached)
                proxy.delay >= 0xffff || proxy.delay <= 0 -> proxy.copy(delay = -1)
                else -> proxy
            }
        }
        // Only the proxies are replaced; all other fields of the live group are copied as they
        // are.
        onlineData[name] = live.copy(proxies = overlayProxies)
    }
    return visibleGroups.toList() to onlineData.toMap()
}
