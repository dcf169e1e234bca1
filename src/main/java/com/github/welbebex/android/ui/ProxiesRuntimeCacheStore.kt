/*
 * Holds proxy runtime state that is shared between background probes and the Compose UI. Probe
 * results go into delayCacheStore and testingNodesStore under runtimeLock, and each change bumps
 * runtimePublishVersion. A coroutine on Dispatchers.Main.immediate then captures the newest state
 * as a frame. It copies that frame into the snapshot-backed delayCache and onTestingChanged inside
 * one mutable snapshot. Version checks drop stale or duplicate publishes, and scope id plus epoch
 * checks drop results from inactive scopes. Live group maps sit apart under liveMapLock, with
 * their own version counter.
 */
package com.github.welbebex.android.ui

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.SpeedTestState

import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProxiesRuntimeCacheStore(
    val scope: CoroutineScope,
    var activeScopeId: String,
    val currentScopeEpoch: () -> Long,
    val onTestingChanged: (Set<String>) -> Unit,
    val onLiveMapChanged: (Map<String, ProxyGroup>) -> Unit,
) {
    /**
     * Holds the highest version copied to the UI; frames at or below it are skipped.
     */
    var lastAppliedRuntimeVersion: Long = 0L
    /**
     * Cleared whenever a probe commit schedules a publish.
     */
    var unscheduledStateDirty: Boolean = false
    // ── UI 层 Compose State（仅主线程写入）──
    val delayCache: SnapshotStateMap<String, SpeedTestState> = SnapshotStateMap()
    // ── 后台锁保护的共享存储 ──
    val runtimeLock: Any = Any()
    /**
     * Serializes applies so that checking and setting lastAppliedRuntimeVersion happen as one
     * step.
     */
    val uiApplyLock: Any = Any()
    val delayCacheStore: ConcurrentHashMap<String, SpeedTestState> = ConcurrentHashMap()
    /**
     * Keys are "group:node", or the bare node name when the group is blank.
     */
    val testingNodesStore: LinkedHashSet<String> = LinkedHashSet()
    val runtimePublishVersion = AtomicLong(0L)
    // ── 实时组节点快照缓存 ─────────────────────────────────────────────────
    val liveMapLock: Any = Any()
    var liveGroupStore: Map<String, ProxyGroup> = emptyMap()
    val liveMapPublishVersion = AtomicLong(0L)
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate

    fun applyRuntimeSnapshotOnMain(
        version: Long,
        allowBackwardRecovery: Boolean,
    ) {
        // This is a cheap exit before locking, and it is repeated inside the lock. For example, a
        // job for version 3 quits once version 5 exists, because the job for 5 will publish it.
        if (allowBackwardRecovery && version < runtimePublishVersion.get()) {
            return
        }
        synchronized(uiApplyLock) {
            if (allowBackwardRecovery && version < runtimePublishVersion.get()) {
                return
            }
            if (version <= lastAppliedRuntimeVersion) {
                return
            }
            // The frame carries the latest version, not the requested one. So a job for 3 that
            // captures 5 turns the later jobs for 4 and 5 into no-ops.
            val frame = captureRuntimeFrame(
                version = version,
                allowBackwardRecovery = allowBackwardRecovery,
            ) ?: return
            lastAppliedRuntimeVersion = frame.version
            // Applying both updates in one snapshot means the UI never sees new delays with an old
            // testing set.
            Snapshot.withMutableSnapshot {
                syncDelayCache(frame.delays)
                onTestingChanged(frame.testing)
            }
        }
    }

    fun captureRuntimeFrame(
        version: Long,
        allowBackwardRecovery: Boolean,
    ): RuntimeSnapshotFrame? {
        synchronized(runtimeLock) {
            val latestVersion = runtimePublishVersion.get()
            if (allowBackwardRecovery && version < latestVersion) return null
            // Returns null when nothing was published since the last apply.
            if (latestVersion <= lastAppliedRuntimeVersion) return null
            return RuntimeSnapshotFrame(
                latestVersion,
                filterActiveDelaySnapshot(delayCacheStore, activeScopeId),
                testingNodesStore.toSet()
            )
        }
    }

    fun clearLiveGroupMap() {
        synchronized(liveMapLock) {
            liveGroupStore = emptyMap()
        }
        // The version is bumped after clearing. The launched job emits only if no later clear has
        // bumped it again, so clears at versions 4 and 5 emit once.
        val publishVersion = liveMapPublishVersion.incrementAndGet()
        // 在锁外发布快照，通过 mainDispatcher 保证顺序
        scope.launch(mainDispatcher) {
            if (publishVersion >= liveMapPublishVersion.get()) {
                onLiveMapChanged(emptyMap())
            }
        }
    }

    fun commitProbeStateLocked(
        scopeId: String,
        epoch: Long,
        groupName: String,
        nodeName: String,
        state: SpeedTestState,
    ) {
        // For example, group "G" and node "N" give "G:N"; a blank group gives "N".
        val testingKey = if (groupName.isNotBlank()) "$groupName:$nodeName" else nodeName
        val publishVersion: Long?
        synchronized(runtimeLock) {
            // Epoch 检验
            if (!isScopeActiveLocked(epoch, scopeId)) return
            // 更新缓存表
            val nodeKey = "p:$scopeId|$nodeName"
            val groupKey = "p:$scopeId|$testingKey"
            // put returns the previous value, so a null previous value or a different state counts
            // as a change.
            val nodeChanged = delayCacheStore.put(nodeKey, state) != state
            // && binds tighter than ||. The group entry is written only for a non-blank group, and
            // a node change alone is enough.
            val shouldRemoveTesting = groupName.isNotBlank() &&
                delayCacheStore.put(groupKey, state) != state || nodeChanged
            // 移除测试中状态
            val changed = testingNodesStore.remove(testingKey) || shouldRemoveTesting
            if (!changed) {
                publishVersion = null
            } else {
                unscheduledStateDirty = false
                publishVersion = runtimePublishVersion.incrementAndGet()
            }
        }
        // The publish is scheduled outside runtimeLock.
        publishVersion?.let { schedulePublishRuntimeState(it) }
    }

    fun isScopeActiveLocked(
        epoch: Long,
        scopeId: String,
    ): Boolean = activeScopeId == scopeId && currentScopeEpoch() == epoch

    fun readDelayInScope(
        epoch: Long,
        scopeId: String,
        nodeName: String,
    ): Int? {
        synchronized(runtimeLock) {
            if (!isScopeActiveLocked(epoch, scopeId)) return null
            val key = "p:$scopeId|$nodeName"
            // Only Success states give a delay; any other state gives null.
            return (delayCacheStore[key] as? SpeedTestState.Success)?.delayMs
        }
    }

    fun readLiveGroupSnapshot(groupName: String): ProxyGroup? {
        synchronized(liveMapLock) {
            return liveGroupStore[groupName]
        }
    }

    fun schedulePublishRuntimeState(version: Long) {
        scope.launch(mainDispatcher) {
            applyRuntimeSnapshotOnMain(version, allowBackwardRecovery = true)
        }
    }

    fun syncDelayCache(next: Map<String, SpeedTestState>) {
        // An empty map clears the whole UI cache.
        if (next.isEmpty()) {
            if (delayCache.isNotEmpty()) delayCache.clear()
            return
        }
        // Stale keys are collected first so the map is not changed while its keys are being
        // iterated.
        val staleKeys = ArrayList<String>()
        for (key in delayCache.keys) {
            if (!next.containsKey(key)) staleKeys.add(key)
        }
        for (key in staleKeys) {
            delayCache.remove(key)
        }
        for ((key, state) in next) {
            // Only entries that differ are written, which avoids snapshot writes for unchanged
            // states.
            if (delayCache[key] != state) delayCache[key] = state
        }
    }
}
