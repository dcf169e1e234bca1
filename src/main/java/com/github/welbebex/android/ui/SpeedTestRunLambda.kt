/*
 * Probes one node's delay within a speed-test run, limiting concurrent probes through the engine's
 * shared semaphore. The delay comes from two core calls, and the result is reported to the host
 * keyed by the scope's id and epoch. The delay cache is published after both success and failure.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.core.ClashCore
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SpeedTestRunLambda(
    private val engine: ProxiesSpeedTestEngine,
    private val scope: SpeedTestRunScope,
    private val groupName: String,
    private val nodeName: String,
    private val testingKey: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val semaphore = engine.singleNodeSemaphore

        try {
            semaphore.acquire()
            // The permit is held only for the two core calls. Release runs only after a
            // successful acquire, because acquire sits outside this try.
            val delay = try {
                SpeedTestCoreLoader(engine.host.app()).loadCore()
                ClashCore.testProxyDelay(nodeName, groupName)
            } finally {
                semaphore.release()
            }
            engine.host.completeProbeForScope(scope.id, scope.epoch, groupName, nodeName, delay)
            engine.host.publishDelayCacheOnMain()
        } catch (e: CancellationException) {
            // Only a cancelled probe clears its testing mark here before propagating
            engine.host.removeTestingForScope(scope.epoch, scope.id, testingKey)
            throw e
        } catch (e: Exception) {
            // Any other failure is reported with its message, which may be null.
            Log.e("ProxiesSpeedTestEngine", "Speed test failed for node $nodeName: ${e.message}", e)
            engine.host.failProbeForScope(scope.id, scope.epoch, groupName, nodeName, e.message)
            engine.host.publishDelayCacheOnMain()
        }
    }
}
