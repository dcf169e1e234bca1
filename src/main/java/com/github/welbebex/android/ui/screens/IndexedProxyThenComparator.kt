/*
 * Sorts proxies by the tier comparator first and, only when the tiers tie, by the delay itself,
 * read with the same group-then-name cache lookup.
 */
package com.github.welbebex.android.ui.screens

class IndexedProxyThenComparator(
    private val thenBy: IndexedProxyComparator,
    private val delayCache: Map<String, com.github.welbebex.android.data.SpeedTestState>,
    private val groupName: String,
) : Comparator<IndexedProxy> {
    override fun compare(a: IndexedProxy, b: IndexedProxy): Int {
        val primary = thenBy.compare(a, b)
        if (primary != 0) return primary
        fun delayValue(proxy: IndexedProxy): Int {
            val p = proxy.proxy
            val testState = delayCache["$groupName:${p.name}"] ?: delayCache[p.name]
            val delay = testState?.toLegacyDelay() ?: p.delay
            // A delay outside 1..65534 becomes Int.MAX_VALUE, so within a tier a delay of 80 sorts
            // before 300 and unmeasured proxies come last.
            return if (delay in 1..65534) delay else Int.MAX_VALUE
        }
        return delayValue(a).compareTo(delayValue(b))
    }
}
