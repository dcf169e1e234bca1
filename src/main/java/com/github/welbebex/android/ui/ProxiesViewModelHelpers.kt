/*
 * Pure helpers of the proxies view model, its speed-test engine and the shell: the delay-cache
 * filter for one profile scope, the auto-strategy group test, built-in node names, the probe state
 * of a reported delay, and how the shown and main groups are resolved.
 */
package com.github.welbebex.android.ui

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.ParsedProfile
import com.github.welbebex.android.data.SpeedTestState
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Delay entries of the given profile, keyed without the "p:<id>|" prefix. */
fun filterActiveDelaySnapshot(
    snapshot: ConcurrentHashMap<String, SpeedTestState>,
    profileId: String,
): Map<String, SpeedTestState> {
    // The empty case returns early, before any prefix string or map is allocated.
    if (snapshot.isEmpty()) return emptyMap()
    // The trailing "|" stops ids that are prefixes of other ids from matching. For id "a1",
    // "p:a1|HK" gives "HK", but "p:a10|HK" is skipped.
    val prefix = "p:$profileId|"
    // The snapshot size is an upper bound on the result, so the map is sized once.
    val result = HashMap<String, SpeedTestState>(snapshot.size)
    // Iterating a ConcurrentHashMap is weakly consistent and never throws
    // ConcurrentModificationException, so writers can keep updating during the copy.
    for ((key, value) in snapshot) {
        if (key.startsWith(prefix)) {
            result[key.removePrefix(prefix)] = value
        }
    }
    return result
}

fun isAutoStrategyGroupType(type: String): Boolean {
    // Dashes, underscores and case are removed before comparing, so "URL-Test", "url_test" and
    // "urltest" all become "urltest".
    val normalized = type.lowercase(Locale.ROOT).replace("-", "").replace("_", "").trim()
    // Only these three normalized types count as automatic strategy groups. Any other type,
    // including "select", returns false.
    return normalized == "urltest" || normalized == "fallback" || normalized == "loadbalance"
}

/**
 * Built-in names are matched without regard to case, so "direct" and "Direct" both count.
 */
fun isVirtualProxyName(name: String): Boolean =
    name.equals("DIRECT", ignoreCase = true) ||
        name.equals("REJECT", ignoreCase = true) ||
        name.equals("COMPATIBLE", ignoreCase = true)

/**
 * Delays from 1 to 65534 inclusive count as success. Zero, negative values and 65535 or more count
 * as timeout.
 */
fun probeStateFromDelay(delay: Int): SpeedTestState =
    if (delay in 1 until 65535) SpeedTestState.Success(delay) else SpeedTestState.Timeout

/**
 * A selection is honored only when it names a member of the group. Otherwise, or when the group
 * has no proxy list, the group's now is used, or "" when that is null.
 */
fun resolveEffectiveGroupNode(group: ProxyGroup, selected: String?): String {
    if (selected != null && group.proxies?.any { it.name == selected } == true) {
        return selected
    }
    return group.now ?: ""
}

fun resolveMainProxyGroupName(
    preferred: String?,
    groupNames: List<String>,
    profile: ParsedProfile,
): String {
    // The preferred name wins only when it is one of the existing group names.
    preferred?.takeIf { it in groupNames }?.let { return it }
    // Next come a fixed list of well-known names, each compared without case and tried in order.
    // Then the first group not marked hidden (groups missing from the profile count as not
    // hidden), then the first group, then "" when there are no groups.
    return groupNames.firstOrNull { it.equals("节点选择", ignoreCase = true) }
        ?: groupNames.firstOrNull { it.equals("PROXY", ignoreCase = true) }
        ?: groupNames.firstOrNull { it.equals("Proxies", ignoreCase = true) }
        ?: groupNames.firstOrNull { it.equals("Proxy", ignoreCase = true) }
        ?: groupNames.firstOrNull { profile.groups[it]?.hidden != true }
        ?: groupNames.firstOrNull()
        ?: ""
}

/** The engine's receiver form of [isVirtualProxyName]. */
@JvmName("isVirtualProxyNameReceiver")
fun String.isVirtualProxyName(): Boolean = isVirtualProxyName(this)
