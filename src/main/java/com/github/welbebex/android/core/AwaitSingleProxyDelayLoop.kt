/*
 * Writes the proxy's newly measured delay into result by polling its group. It returns without
 * writing if the deferred completes and no valid delay appears.
 */
package com.github.welbebex.android.core

import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

// Polls the group every 150 ms until the proxy reports a valid delay that differs from the
// initial one; once the deferred has completed, any valid delay is accepted.
internal suspend fun awaitSingleProxyDelayLoop(
    deferred: CompletableDeferred<*>,
    targetGroup: String,
    initialDelay: Int,
    result: Ref.IntRef,
    proxyName: String,
) {
    if (deferred.isCompleted) return
    delay(150.milliseconds)
    while (true) {
        val proxyDelay = ClashCore.queryGroup(targetGroup)
            ?.proxies
            ?.firstOrNull { p -> p.name == proxyName }
            ?.delay ?: 0
        // A delay of 0 (proxy or group missing) or above 65534 never counts. For example, with
        // initial 120 and a polled 120, polling continues until completion.
        if (proxyDelay in 1..65534 && (proxyDelay != initialDelay || deferred.isCompleted)) {
            result.element = proxyDelay
            break
        }
        if (deferred.isCompleted) return
        delay(150.milliseconds)
    }
}
