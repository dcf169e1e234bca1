/*
 * Sorts proxies into three tiers by their latest delay reading, taking a cached speed-test state
 * when there is one and otherwise the proxy's own delay.
 */
package com.github.welbebex.android.ui.screens

import com.github.welbebex.android.data.SpeedTestState

class IndexedProxyComparator : Comparator<IndexedProxy> {
    private val delayCache: Map<String, com.github.welbebex.android.data.SpeedTestState>
    private val groupName: String

    constructor(delayCache: Map<String, com.github.welbebex.android.data.SpeedTestState>, groupName: String) {
        this.delayCache = delayCache
        this.groupName = groupName
    }
    override fun compare(a: IndexedProxy, b: IndexedProxy): Int {
        // Proxies with a measured delay come first, then untested ones, then timed-out or failed ones.
        fun rank(proxy: IndexedProxy): Int {
            val p = proxy.proxy
            // The key scoped to this group, such as "Auto:nodeA", is tried before the bare
            // "nodeA", so a result stored for this group wins.
            val testState = delayCache["$groupName:${p.name}"] ?: delayCache[p.name]
            val delay = testState?.toLegacyDelay() ?: p.delay
            return when {
                // A delay of 120 gives tier 0. A delay of 0 with no timeout or failure gives tier
                // 1. A delay of -2 or 65535, or a Timeout or Failed state, gives tier 2.
                delay in 1..65534 -> 0
                testState !is SpeedTestState.Timeout &&
                    testState !is SpeedTestState.Failed &&
                    delay != -2 && delay < 65535 -> 1
                else -> 2
            }
        }
        return rank(a).compareTo(rank(b))
    }
}
