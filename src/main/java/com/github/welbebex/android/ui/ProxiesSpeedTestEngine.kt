/*
 * Runs latency sweeps over proxy groups on coroutines and writes the results into a shared runtime
 * cache, keyed by run scope. runSpeedTestForGroup marks keys as testing, then launchTracked starts
 * executeGroupSweep under one supervisor parent. The sweep probes up to three groups at once
 * through probeSingleGroup, which splits members into leaf nodes, probed via ClashCore.testGroupDelay, and
 * sub-groups, resolved recursively by computeSubGroupDelayFor and computeSubGroupDelay. That
 * recursion shares a per-sweep cache and carries a path set that stops cycles. Cache writes are
 * guarded by the (epoch, id) scope check, so results from an inactive scope are dropped;
 * triggerAutoSpeedTest tests due auto-strategy groups one at a time.
 */
package com.github.welbebex.android.ui

import android.util.Log
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.data.SpeedTestState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import com.github.welbebex.android.core.ClashCore
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

internal class ProxiesSpeedTestEngine(
    val scope: CoroutineScope,
    val host: ProxiesSpeedTestDependencies,
) {
    /**
     * Recomputed on every access from host.cacheStore, so each use reads it anew.
     */
    private val store: ProxiesRuntimeCacheStore
        get() = host.cacheStore

/**
 * Replaced by every triggerAutoSpeedTest call, so it holds only the most recent auto run.
 */
var autoTestJob: Job? = null
val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
/**
 * Wall-clock millis at which each group's last auto test started; a missing entry counts as 0, so
 * a group is due on its first check.
 */
val lastAutoTestTimes = ConcurrentHashMap<String, Long>()
/** 保护对 [speedTestsParentJob] 的读写 */
val jobLock = Any()
/** 单节点延迟测试：并发上限 6 */
val singleNodeSemaphore = Semaphore(6)
/**
 * Launches attach to this SupervisorJob, so one failing sweep does not cancel its siblings, while
 * cancelling this job cancels every tracked launch.
 */
var speedTestsParentJob = SupervisorJob(scope.coroutineContext[Job])

/**
 * 计算子分组的延迟：优先取当前选中成员的延迟，否则取叶子节点中的最小有效延迟。
 */
suspend fun computeSubGroupDelay(
    groupName: String,
    memberSet: Set<String>,
    runScope: SpeedTestRunScope,
    batchCache: ConcurrentHashMap<String, Int>,
): Int {
    // Lookup order is live snapshot, then parsed profile, then the core; if all are null the
    // group has no children and only a -1 estimate can result.
    val groupSnapshot = store.readLiveGroupSnapshot(groupName)
        ?: host.parsedProfileSnapshot().groups[groupName]
        ?: ClashCore.queryGroup(groupName)
    val children = groupSnapshot?.proxies
        ?.filter { !it.name.isVirtualProxyName() }
        ?.map { it.name }
        ?: emptyList()
    // A child counts as a sub-group if either the profile or the live snapshot knows it as a
    // group; every other child is a leaf.
    val memberSubGroups = children.filter { child ->
        host.parsedProfileSnapshot().groups.containsKey(child) ||
        store.readLiveGroupSnapshot(child) != null
    }.toSet()
    val leafNodes = children.filter { it !in memberSubGroups }

    // Leaves are probed only when there are any; the callback completes each leaf's probe as its
    // result arrives.
    val freshLeafResults: Map<String, Int> = if (leafNodes.isNotEmpty()) {
        ClashCore.testGroupDelay(groupName) { name, delay ->
            if (name !in memberSubGroups) {
                host.completeProbeForScope(runScope.id, runScope.epoch, groupName, name, delay)
            }
        }
    } else emptyMap()

    val groupDetail = ClashCore.queryGroup(groupName) ?: groupSnapshot
    val now = groupDetail?.now ?: ""
    // For example, if now is "HK" and HK is a member sub-group, recurse into HK; with no leaves
    // and sub-groups {A, B}, recurse into A; otherwise there is no target.
    val target = when {
        now.isNotBlank() && now in memberSubGroups -> now
        leafNodes.isEmpty() && memberSubGroups.isNotEmpty() -> memberSubGroups.first()
        else -> null
    }

    val nowDelay = if (target == null) -1 else
        coroutineScope {
            // The path gains groupName, so a sub-group that lists an ancestor gets -1 instead of
            // recursing without end.
            computeSubGroupDelayFor(memberSet + groupName, target, runScope, batchCache)
        }
    val coreNowDelay = nowDelay.takeIf { it in 1..65534 }
    // The delay of now is taken from the first valid source: the nested result, then fresh leaf
    // results, then the scope cache, then the snapshot's own delay.
    val nestedNow = coreNowDelay
        ?: freshLeafResults[now]?.takeIf { it in 1..65534 }
        ?: host.readDelayForScope(runScope.epoch, runScope.id, now)
            ?.takeIf { it in 1..65534 }
        ?: groupDetail?.proxies?.find { it.name == now }?.delay?.takeIf { it in 1..65534 }
        ?: -1
    val minFreshDelay = freshLeafResults.values
        .filter { it in 1..65534 }
        .minOrNull()
    // Example: nestedNow is -1 and fresh leaves are {a:120, b:0, c:80}; 0 is outside 1..65534, so
    // the estimate is 80.
    val subGroupEstimate = nestedNow.takeIf { it in 1..65534 }
        ?: minFreshDelay
        ?: -1

    freshLeafResults.forEach { (nodeName, delay) ->
        if (nodeName !in memberSubGroups) {
            host.completeProbeForScope(runScope.id, runScope.epoch, groupName, nodeName, delay)
        }
    }
    // The group's state is written only while the scope is still active, and the dirty flag marks
    // the state as not yet published.
    synchronized(store.runtimeLock) {
        if (store.isScopeActiveLocked(runScope.epoch, runScope.id)) {
            store.delayCacheStore["p:${runScope.id}|$groupName"] = probeStateFromDelay(subGroupEstimate)
            store.unscheduledStateDirty = true
        }
    }
    groupDetail?.now?.takeIf { it.isNotBlank() }?.let { host.updateLiveGroupNow(runScope.epoch, groupName, it) }
    return subGroupEstimate
}

/**
 * A blank groupName sweeps every group returned by host.groups.
 */
suspend fun executeGroupSweep(groupName: String, isAutoTest: Boolean, runScope: SpeedTestRunScope) {
    try {
        SpeedTestCoreLoader(host.app()).loadCore()
        val groups = if (groupName.isNotBlank()) listOf(groupName) else host.groups()

        // At most three groups are probed at once; they share one batch cache, so a sub-group
        // referenced by several groups is usually computed once per sweep.
        val semaphore = Semaphore(3)
        val batchDelayCache = ConcurrentHashMap<String, Int>()
        coroutineScope {
            groups.map { group ->
                async(ioDispatcher) {
                    semaphore.withPermit {
                        probeSingleGroup(group, isAutoTest, runScope, batchDelayCache)
                    }
                }
            }.awaitAll()

            // Published once, after every group's probe has finished.
            host.publishDelayCacheOnMain()
        }
    } catch (e: CancellationException) {
        // On cancellation only a named group is finished, with no member keys, and the exception
        // is rethrown so cancellation still propagates.
        if (groupName.isNotBlank()) {
            host.finishGroupTestingForScope(runScope.id, runScope.epoch, groupName, emptyList())
        }
        throw e
    } catch (e: Exception) {
        // Other failures are logged and swallowed, so the launched job completes normally.
        Log.w(TAG, "Group speed test failed for $groupName", e)
        if (groupName.isNotBlank()) {
            host.failGroupForScope(runScope.id, runScope.epoch, groupName, e.message)
            host.publishDelayCacheOnMain()
        }
    }
}

/**
 * 在可统一取消的父 Job 下、于 IO 调度器上启动协程。
 */
fun launchTracked(block: suspend CoroutineScope.() -> Unit): Job {
    // The var is read under jobLock, which guards every read and write of it.
    val parent = synchronized(jobLock) {
        speedTestsParentJob
    }
    return scope.launch(parent + ioDispatcher, block = block)
}

/** 探测成员子分组的延迟并写入结果，失败时记录该成员的失败状态 */
suspend fun probeMemberSubGroup(
    groupName: String,
    memberName: String,
    runScope: SpeedTestRunScope,
    batchDelayCache: ConcurrentHashMap<String, Int>,
) {
    try {
        // coroutineScope keeps failures from the recursive computation inside this try, so they
        // become a failed probe for this member only.
        val freshDelay = coroutineScope {
            computeSubGroupDelayFor(setOf(groupName), memberName, runScope, batchDelayCache)
        }
        host.completeProbeForScope(runScope.id, runScope.epoch, groupName, memberName, freshDelay)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "Sub-group probe failed for $memberName in $groupName", e)
        host.failProbeForScope(runScope.id, runScope.epoch, groupName, memberName, e.message)
    }
}

/** 子分组延迟：已在当前路径上的分组视为环路返回 -1，同一轮测速内按子分组名复用结果 */
private suspend fun computeSubGroupDelayFor(
    groupNames: Set<String>,
    memberName: String,
    runScope: SpeedTestRunScope,
    batchDelayCache: ConcurrentHashMap<String, Int>,
): Int {
    // memberName already on the current path means a cycle, reported as -1.
    if (memberName in groupNames) return -1
    // A cached result, including -1, is returned without probing again.
    batchDelayCache[memberName]?.let { return it }
    return computeSubGroupDelay(memberName, groupNames, runScope, batchDelayCache).also {
        batchDelayCache[memberName] = it
    }
}

suspend fun probeSingleGroup(
    groupName: String,
    isAutoTest: Boolean,
    runScope: SpeedTestRunScope,
    batchDelayCache: ConcurrentHashMap<String, Int>,
) {
    val groupKey = "group:$groupName"
    val group = store.readLiveGroupSnapshot(groupName)
        ?: host.parsedProfileSnapshot().groups[groupName]
        ?: ClashCore.queryGroup(groupName)
    // Auto tests skip groups that are not auto-strategy types; an unknown group is checked with an
    // empty type.
    if (isAutoTest && !isAutoStrategyGroupType(group?.type ?: "")) return

    val nodeNames = group?.proxies?.filter { !it.name.isVirtualProxyName() }?.map { it.name } ?: emptyList()
    // A group with no real members only has its group key cleared.
    if (nodeNames.isEmpty()) {
        host.removeTestingForScope(runScope.epoch, runScope.id, groupKey)
        return
    }

    val subGroupSet = nodeNames.filter { child ->
        host.parsedProfileSnapshot().groups.containsKey(child) ||
        store.readLiveGroupSnapshot(child) != null
    }.toSet()
    val leafNodes = nodeNames.filter { it !in subGroupSet }

    // Manual tests mark every member key plus the group key; auto tests mark only the group key.
    val testingKeys = if (isAutoTest) {
        listOf(groupKey)
    } else {
        nodeNames.map { "$groupName:$it" } + groupKey
    }
    host.addTestingKeysForScope(runScope.id, runScope.epoch, testingKeys)

    // Set on both the success and the failure path; if it is still false in finally, the block was
    // cancelled and the group's testing keys are finished there.
    var settled = false
    try {
        coroutineScope {
            // Leaf probing and each sub-group probe run in parallel; the leaf results are then
            // used for the bridged delay below.
            val leafJob = async(ioDispatcher) {
                probeLeafs(groupName, leafNodes, subGroupSet, runScope)
            }
            val subGroupJobs = subGroupSet.map { subGroup ->
                async(ioDispatcher) { probeMemberSubGroup(groupName, subGroup, runScope, batchDelayCache) }
            }
            val freshDelays = leafJob.await()
            subGroupJobs.awaitAll()

            // 统一写缓存：叶子节点完成探测；子分组仅在尚无有效延迟时记录
            freshDelays.forEach { (nodeName, delay) ->
                if (nodeName !in subGroupSet) {
                    host.completeProbeForScope(runScope.id, runScope.epoch, groupName, nodeName, delay)
                } else if (delay in 1..65534) {
                    val selectorKey = "$groupName:$nodeName"
                    val memberDelay = host.readDelayForScope(runScope.epoch, runScope.id, nodeName)
                    if (memberDelay == null || memberDelay !in 1..65534) {
                        host.recordDelayForScope(delay, runScope.epoch, runScope.id, nodeName)
                        host.recordDelayForScope(delay, runScope.epoch, runScope.id, selectorKey)
                    }
                }
            }
            val groupSnapshot = ClashCore.queryGroup(groupName)
            val now = groupSnapshot?.now ?: group?.now ?: ""

            // The group's delay bridges to its selected member: first the selector key, then the
            // node key, then the snapshot's delay.
            var bridgedDelay = host.readDelayForScope(runScope.epoch, runScope.id, "$groupName:$now")
                ?: host.readDelayForScope(runScope.epoch, runScope.id, now)
                ?: groupSnapshot?.proxies?.firstOrNull { it.name == now }?.delay
                ?: -1

            val validChildDelays = nodeNames.mapNotNull { child ->
                val raw = host.readDelayForScope(runScope.epoch, runScope.id, "$groupName:$child")
                    ?: host.readDelayForScope(runScope.epoch, runScope.id, child)
                    ?: freshDelays[child]
                raw?.takeIf { it in 1..65534 }
            }
            // Example: now has no valid delay and children have 150 and 90, so the group gets 90;
            // with no valid child it gets -1.
            val fallbackBridge = validChildDelays.minOrNull() ?: -1
            if (bridgedDelay !in 1..65534) bridgedDelay = fallbackBridge
            val finalDelay = if (bridgedDelay in 1..65534) bridgedDelay else -1

            // Under the lock, a member key still marked as testing means it never reported, so it
            // is stored as Timeout under both its node key and its selector key; null is returned
            // when the scope is inactive.
            val publishVersion = synchronized(store.runtimeLock) {
                if (store.isScopeActiveLocked(runScope.epoch, runScope.id)) {
                    store.delayCacheStore["p:${runScope.id}|$groupName"] = probeStateFromDelay(finalDelay)
                    nodeNames.forEach { nodeName ->
                        val selectorKey = "$groupName:$nodeName"
                        if (store.testingNodesStore.remove(selectorKey)) {
                            store.delayCacheStore["p:${runScope.id}|$nodeName"] = SpeedTestState.Timeout
                            store.delayCacheStore["p:${runScope.id}|$selectorKey"] = SpeedTestState.Timeout
                        }
                    }
                    store.testingNodesStore.remove("group:$groupName")
                    store.unscheduledStateDirty = false
                    store.runtimePublishVersion.incrementAndGet()
                } else {
                    null
                }
            }
            // The publish is scheduled outside the lock, using the version taken inside it.
            publishVersion?.let { store.schedulePublishRuntimeState(it) }
            groupSnapshot?.now?.takeIf { it.isNotBlank() }?.let {
                host.updateLiveGroupNow(runScope.epoch, groupName, it)
            }
            settled = true
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "Group probe failed for $groupName", e)
        host.failGroupForScope(runScope.id, runScope.epoch, groupName, e.message)
        settled = true
        return
    } finally {
        if (!settled) {
            host.finishGroupTestingForScope(runScope.id, runScope.epoch, groupName, nodeNames)
        }
    }
}

/**
 * Unlike computeSubGroupDelay, a sub-group name reported here is stored only when its delay is
 * valid, and then under both the node key and the selector key.
 */
private suspend fun probeLeafs(
    groupName: String,
    leafNodes: List<String>,
    subGroupSet: Set<String>,
    runScope: SpeedTestRunScope,
): Map<String, Int> {
    if (leafNodes.isEmpty()) return emptyMap()
    return ClashCore.testGroupDelay(groupName) { name, delay ->
        if (name !in subGroupSet) {
            host.completeProbeForScope(runScope.id, runScope.epoch, groupName, name, delay)
        } else if (delay in 1..65534) {
            host.recordDelayForScope(delay, runScope.epoch, runScope.id, name)
            host.recordDelayForScope(delay, runScope.epoch, runScope.id, "$groupName:$name")
        }
    }
}

fun runSpeedTestForGroup(groupName: String, isAutoTest: Boolean = false): Job {
    val groupKey = "group:$groupName"
    // 该分组已在测速中则直接返回已完成的 Job
    if (groupName.isNotBlank() && host.isTesting(groupKey)) {
        return Job().apply { complete() }
    }
    // The scope id is read under the lock; the epoch comes from the store's scope epoch, and the pair
    // tags every write of this run.
    val activeScopeId = synchronized(store.runtimeLock) { store.activeScopeId }
    val runScope = SpeedTestRunScope(store.currentScopeEpoch(), activeScopeId)
    if (!isAutoTest && groupName.isNotBlank()) {
        val groupSnapshot = store.readLiveGroupSnapshot(groupName)
            ?: host.parsedProfileSnapshot().groups[groupName]
            ?: ClashCore.queryGroup(groupName)
        // Manual runs mark member and group keys before launching, so they are already set when
        // this method returns.
        val initialTesting = buildList {
            groupSnapshot?.proxies
                ?.filter { !it.name.isVirtualProxyName() }
                ?.forEach { add("$groupName:${it.name}") }
            add(groupKey)
        }
        host.addTestingKeysForScope(runScope.id, runScope.epoch, initialTesting)
    }
    return launchTracked { executeGroupSweep(groupName, isAutoTest, runScope) }
}

fun selectAutoGroupsDueForTest(now: Long): List<String> {
    val parsedGroups = host.parsedProfileSnapshot().groups
    // Only auto-strategy groups are selected, excluding the listed top-level names in any letter
    // case.
    return parsedGroups.filter { (name, group) -> isAutoStrategyGroupType(group.type) && !name.equals("GLOBAL", ignoreCase = true) && !name.equals("节点选择", ignoreCase = true) && !name.equals("PROXIES", ignoreCase = true) && !name.equals("Proxy", ignoreCase = true) && !name.equals("全部节点", ignoreCase = true) }
        .keys
        .filter { now - (lastAutoTestTimes[it] ?: 0L) > 120_000L }
}

/** 自动测速：依次测试到期的自动策略分组，每组之间间隔 200ms */
fun triggerAutoSpeedTest() {
    autoTestJob = launchTracked {
        try {
            // The core is loaded first only when it is not loaded yet.
            if (!ClashCore.isCoreLoaded()) {
                SpeedTestCoreLoader(host.app()).loadCore()
            }
            val now = System.currentTimeMillis()
            for (groupName in selectAutoGroupsDueForTest(now)) {
                // The time is recorded before the test, so a failed run still counts toward the
                // interval.
                lastAutoTestTimes[groupName] = System.currentTimeMillis()
                // join makes groups run one after another, never overlapping.
                runSpeedTestForGroup(groupName, true).join()
                delay(200L)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Auto speed test failed", e)
        }
    }
}

companion object {
    private const val TAG = "ProxiesSpeedTestEngine"
}

}
