/*
 * The speed-test engine's host: what ProxiesSpeedTestEngine reads from the view model (the
 * application, the parsed profile, the group names) and the scope-checked writes it makes into
 * the runtime cache store. Every write names the run scope (profile id and epoch) it belongs to and
 * is dropped when that scope is no longer the active one, so a sweep that outlives a profile switch
 * leaves the new profile's delays alone. Writes change delayCacheStore and testingNodesStore under
 * runtimeLock and then schedule one publish to the UI, as commitProbeStateLocked does.
 */
package com.github.welbebex.android.ui

import android.app.Application
import android.util.Log
import com.github.welbebex.android.data.ParsedProfile
import com.github.welbebex.android.data.SpeedTestState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProxiesSpeedTestDependencies(
    val app: () -> Application,
    val cacheStore: ProxiesRuntimeCacheStore,
    val parsedProfile: () -> ParsedProfile,
    /** Names of every group of the active profile: the targets of a sweep with a blank name. */
    val groups: () -> List<String>,
    val profileId: () -> String,
    val setRefreshingAll: (Boolean) -> Unit,
) {
    fun parsedProfileSnapshot(): ParsedProfile = parsedProfile()

    /** Stores a probe's delay (timeout outside 1..65534) under the node and group:node keys. */
    fun completeProbeForScope(scopeId: String, epoch: Long, groupName: String, nodeName: String, delay: Int) {
        cacheStore.commitProbeStateLocked(scopeId, epoch, groupName, nodeName, probeStateFromDelay(delay))
    }

    fun failProbeForScope(scopeId: String, epoch: Long, groupName: String, nodeName: String, message: String?) {
        Log.w(TAG, "Probe of $nodeName in $groupName failed: $message")
        cacheStore.commitProbeStateLocked(scopeId, epoch, groupName, nodeName, SpeedTestState.Failed)
    }

    fun readDelayForScope(epoch: Long, scopeId: String, key: String): Int? =
        cacheStore.readDelayInScope(epoch, scopeId, key)

    /** Records a delay without publishing; publishDelayCacheOnMain sends it to the UI later. */
    fun recordDelayForScope(delay: Int, epoch: Long, scopeId: String, key: String) {
        synchronized(cacheStore.runtimeLock) {
            if (!cacheStore.isScopeActiveLocked(epoch, scopeId)) return
            cacheStore.delayCacheStore["p:$scopeId|$key"] = SpeedTestState.Success(delay)
            cacheStore.unscheduledStateDirty = true
        }
    }

    /** Publishes what was recorded without a publish of its own (see recordDelayForScope). */
    fun publishDelayCacheOnMain() {
        val version = synchronized(cacheStore.runtimeLock) {
            if (!cacheStore.unscheduledStateDirty) return
            cacheStore.unscheduledStateDirty = false
            cacheStore.runtimePublishVersion.incrementAndGet()
        }
        cacheStore.schedulePublishRuntimeState(version)
    }

    fun isTesting(key: String): Boolean = synchronized(cacheStore.runtimeLock) {
        key in cacheStore.testingNodesStore
    }

    fun addTestingKeysForScope(scopeId: String, epoch: Long, keys: List<String>) {
        updateTestingForScope(scopeId, epoch) { cacheStore.testingNodesStore.addAll(keys) }
    }

    fun removeTestingForScope(epoch: Long, scopeId: String, key: String) {
        updateTestingForScope(scopeId, epoch) { cacheStore.testingNodesStore.remove(key) }
    }

    /** Clears the testing marks of a group's sweep that ended without results (cancelled). */
    fun finishGroupTestingForScope(scopeId: String, epoch: Long, groupName: String, nodeNames: List<String>) {
        updateTestingForScope(scopeId, epoch) {
            val keys = nodeNames.map { "$groupName:$it" } + "group:$groupName"
            cacheStore.testingNodesStore.removeAll(keys.toSet())
        }
    }

    /** A failed sweep: members still marked as testing and the group itself become Failed. */
    fun failGroupForScope(scopeId: String, epoch: Long, groupName: String, message: String?) {
        Log.w(TAG, "Sweep of $groupName failed: $message")
        updateTestingForScope(scopeId, epoch) {
            val pending = cacheStore.testingNodesStore.filter { it.startsWith("$groupName:") }
            pending.forEach { key ->
                cacheStore.delayCacheStore["p:$scopeId|$key"] = SpeedTestState.Failed
                cacheStore.delayCacheStore["p:$scopeId|${key.removePrefix("$groupName:")}"] = SpeedTestState.Failed
            }
            cacheStore.delayCacheStore["p:$scopeId|$groupName"] = SpeedTestState.Failed
            cacheStore.testingNodesStore.removeAll(pending.toSet())
            cacheStore.testingNodesStore.remove("group:$groupName")
            true
        }
    }

    /**
     * The core reported [now] as the group's current node: the live map follows it, so the UI
     * shows what an auto group picked after its test.
     */
    fun updateLiveGroupNow(epoch: Long, groupName: String, now: String) {
        synchronized(cacheStore.liveMapLock) {
            if (cacheStore.currentScopeEpoch() != epoch) return
            val group = cacheStore.liveGroupStore[groupName] ?: return
            if (group.now == now) return
            cacheStore.liveGroupStore = cacheStore.liveGroupStore + (groupName to group.copy(now = now))
        }
        val version = cacheStore.liveMapPublishVersion.incrementAndGet()
        cacheStore.scope.launch(Dispatchers.Main.immediate) {
            LiveGroupMapPublisher(cacheStore, epoch, version).publish()
        }
    }

    /** Runs [change] under runtimeLock for an active scope and publishes when it changed something. */
    private inline fun updateTestingForScope(scopeId: String, epoch: Long, change: () -> Boolean) {
        val version = synchronized(cacheStore.runtimeLock) {
            if (!cacheStore.isScopeActiveLocked(epoch, scopeId) || !change()) return
            cacheStore.unscheduledStateDirty = false
            cacheStore.runtimePublishVersion.incrementAndGet()
        }
        cacheStore.schedulePublishRuntimeState(version)
    }

    companion object {
        private const val TAG = "ProxiesSpeedTest"
    }
}
