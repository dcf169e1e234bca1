/*
 * Holds the proxy screen's state for the active profile and keeps most values twice: a Compose
 * state field for the UI, and a @Volatile "Store" twin that background work and the lambdas given
 * to cacheStore and speedTestEngine read. Loading runs from reloadProfilesInternal into
 * launchParseActiveProfile, which cancels any earlier parse and runs runParseActiveProfile; its
 * results are applied only if neither epoch counter moved meanwhile. A node choice goes through
 * selectProxy into applyNodeSelectionState, which updates prefs, selectedNodes, the shown group,
 * the parsed profile and the live group map in turn, then may hand the change to the core on IO.
 * Online refreshes and delay-cache resets check the runtime state in cacheStore under its
 * runtimeLock.
 */
package com.github.welbebex.android.ui

import android.app.Application
import android.util.Log
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ParsedProfile
import com.github.welbebex.android.data.ProfileParser
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.ProfileParser.parseProfile
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

class ProxiesViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Mirror of currentGroupData; every writer (the cacheStore callback, runParseActiveProfile,
     * applyNodeSelectionState) sets both together.
     */
    @Volatile
    var currentGroupDataStore: ProxyGroup? = null

    /**
     * Job of the latest parse launch, cancelled whenever launchParseActiveProfile starts a new
     * one.
     */
    var parseJob: Job? = null

    internal val settings = SettingsManager(application)
    var profiles by mutableStateOf(emptyList<ProfileItem>())
    var selectedProfileId by mutableStateOf(settings.selectedProfileId)
    var parsedProfile by mutableStateOf(ParsedProfile())
    var proxyGroups by mutableStateOf(emptyList<String>())
    var liveGroupMap by mutableStateOf(emptyMap<String, ProxyGroup>())
    var currentGroupData by mutableStateOf<ProxyGroup?>(null)
    var activeNodeName by mutableStateOf("")
    var selectedNodes by mutableStateOf(emptyMap<String, String>())
    var testingNodes by mutableStateOf(emptySet<String>())
    var isRefreshingAll by mutableStateOf(false)
    /**
     * Each Store field is assigned just before its Compose twin, so code that reads the Stores,
     * such as launchParseActiveProfile, sees the new value.
     */
    @Volatile
    var profilesStore: List<ProfileItem> = emptyList()
    @Volatile
    var selectedProfileIdStore: String? = settings.selectedProfileId
    @Volatile
    var parsedProfileStore: ParsedProfile = ParsedProfile()
    @Volatile
    var proxyGroupsStore: List<String> = emptyList()
    @Volatile
    var selectedGroupNameStore: String = ""
    internal var _selectedGroupName by mutableStateOf("")
    internal var _preferredGroupName by mutableStateOf<String?>(null)
    /**
     * derivedStateOf tracks the state it reads, so the name is recomputed only when
     * _preferredGroupName, proxyGroups or parsedProfile change.
     */
    val mainProxyGroupName by derivedStateOf {
        resolveMainProxyGroupName(_preferredGroupName, proxyGroups, parsedProfile)
    }
    /**
     * Bumped only by resetSelectionAfterDelete; parse and online refresh capture it at start and
     * drop their results if it has moved.
     */
    internal val profileScopeEpoch = AtomicLong(0)
    /**
     * Bumped on every parse launch, so only the most recently launched parse may apply its result.
     */
    private val parseEpoch = AtomicLong(0)
    /**
     * The starting scope is the saved profile id, or empty when none is saved; the callbacks push
     * the store's runtime state back into the Compose fields.
     */
    internal val cacheStore = ProxiesRuntimeCacheStore(
        viewModelScope,
        settings.selectedProfileId.orEmpty(),
        { profileScopeEpoch.get() },
        { testingNodes = it },
        { liveGroupMap = it },
    )

    /**
     * The profile id getter prefers the Store twin, then the Compose field, then an empty string.
     */
    private val speedTestEngine = ProxiesSpeedTestEngine(
        viewModelScope,
        ProxiesSpeedTestDependencies(
            ::app,
            cacheStore,
            { parsedProfileStore },
            { proxyGroupsStore },
            { selectedProfileIdStore ?: selectedProfileId.orEmpty() },
            { isRefreshingAll = it }
        )
    )

    private fun app(): Application = getApplication()

    /**
     * False makes this a no-op; true reloads profiles and re-parses on the IO dispatcher.
     */
    fun reloadCoreAndRefresh(shouldReload: Boolean) {
        if (!shouldReload) return
        viewModelScope.launch(Dispatchers.IO) {
            reloadProfilesInternal()
        }
    }

    fun reloadProfiles() {
        viewModelScope.launch {
            reloadProfilesInternal()
        }
    }

    /**
     * Suspends until the follow-up parse has finished (join), so a caller awaiting this sees the
     * new parsed state. If nothing is selected and the list is empty, the selection stays null.
     */
    suspend fun reloadProfilesInternal() {
        val loadedProfiles = withContext(Dispatchers.IO) {
            settings.loadProfiles()
        }
        // selectedProfileId is Compose state, so it is read on the main dispatcher.
        val currentSelectedId = withContext(Dispatchers.Main.immediate) {
            selectedProfileId
        }
        var selectedId = currentSelectedId
        var selectionChanged = false
        // Fall back to the first profile when nothing is selected yet
        if (currentSelectedId == null && loadedProfiles.isNotEmpty()) {
            selectedId = loadedProfiles.first().id
            selectionChanged = true
            withContext(Dispatchers.IO) {
                settings.selectedProfileId = selectedId
            }
        }
        withContext(Dispatchers.Main.immediate) {
            profilesStore = loadedProfiles
            profiles = loadedProfiles
            if (selectionChanged) {
                selectedProfileIdStore = selectedId
                selectedProfileId = selectedId
            }
        }
        launchParseActiveProfile().join()
    }

    /**
     * The target is the selected profile, else the first profile when the id matches none, else
     * null for an empty list. The epoch is bumped before the old job is cancelled, so an old parse
     * past its IO step fails the epoch check even if cancellation has not reached it yet.
     */
    fun launchParseActiveProfile(): Job {
        val selectedId = selectedProfileIdStore
        val target = profilesStore.firstOrNull { it.id == selectedId } ?: profilesStore.firstOrNull()
        val localParseEpoch = parseEpoch.incrementAndGet()
        val localProfileScopeEpoch = profileScopeEpoch.get()
        parseJob?.cancel()
        val job = viewModelScope.launch(Dispatchers.Main.immediate) {
            launchParseActiveProfileJob(target, localParseEpoch, localProfileScopeEpoch)
        }
        parseJob = job
        return job
    }

    fun refreshProxiesOnline() {
        viewModelScope.launch {
            refreshProxiesOnlineSuspend()
        }
    }

    /**
     * Skipped while any node is being tested, and checked again after the query because a test may
     * have started during it. Example: a speed test begins mid-query, so stillBusy is true and the
     * result is dropped.
     */
    suspend fun refreshProxiesOnlineSuspend() {
        val busy = synchronized(cacheStore.runtimeLock) { cacheStore.testingNodesStore.isNotEmpty() }
        if (busy) return
        val refreshProfileEpoch = profileScopeEpoch.get()
        val refreshScopeId = synchronized(cacheStore.runtimeLock) { cacheStore.activeScopeId }
        try {
            val (groups, runtimeProxies) = queryOnlineGroups(refreshProfileEpoch, refreshScopeId)
            if (profileScopeEpoch.get() != refreshProfileEpoch) return
            val stillBusy = synchronized(cacheStore.runtimeLock) { cacheStore.testingNodesStore.isNotEmpty() }
            if (stillBusy) return
            if (groups.isNotEmpty()) {
                withContext(Dispatchers.Main.immediate) {
                    applyOnlineRefreshResult(groups, runtimeProxies, refreshProfileEpoch)
                }
            }
        } catch (oe: CancellationException) {
            throw oe
        } catch (e: Exception) {
            Log.w("ProxiesViewModel", "Online proxy refresh failed", e)
        }
    }

    /**
     * The scope resolves to scopeId, then selectedProfileIdStore, then "". Example: with active
     * scope "a", a call with ("a", false) returns null and publishes nothing, while ("a", true)
     * clears the delays and bumps the version. Publishing happens outside runtimeLock, with the
     * version taken inside it.
     */
    fun invalidateDelayCache(scopeId: String?, force: Boolean) {
        val activeScopeId = scopeId ?: selectedProfileIdStore ?: ""
        val version = synchronized(cacheStore.runtimeLock) {
            if (activeScopeId == cacheStore.activeScopeId && !force) {
                null
            } else {
                cacheStore.activeScopeId = activeScopeId
                cacheStore.delayCacheStore.clear()
                cacheStore.unscheduledStateDirty = false
                cacheStore.runtimePublishVersion.incrementAndGet()
            }
        }
        if (version != null) {
            cacheStore.schedulePublishRuntimeState(version)
        }
    }

    /**
     * The old parent is cancelled only after its replacement is installed and the lock is
     * released. The testing set is cleared and published only when it was non-empty.
     */
    fun cancelSpeedTests() {
        // Swap in a fresh parent job so later speed tests are not born cancelled
        val previousParentJob = synchronized(speedTestEngine.jobLock) {
            speedTestEngine.autoTestJob?.cancel()
            speedTestEngine.autoTestJob = null
            val parentJob = speedTestEngine.speedTestsParentJob
            speedTestEngine.speedTestsParentJob = SupervisorJob(speedTestEngine.scope.coroutineContext[Job])
            parentJob
        }
        previousParentJob.cancel()
        val version = synchronized(cacheStore.runtimeLock) {
            if (cacheStore.testingNodesStore.isNotEmpty()) {
                cacheStore.testingNodesStore.clear()
                cacheStore.unscheduledStateDirty = false
                cacheStore.runtimePublishVersion.incrementAndGet()
            } else {
                null
            }
        }
        if (version != null) {
            cacheStore.schedulePublishRuntimeState(version)
        }
    }

    /**
     * The epoch is bumped first so any in-flight parse or refresh discards its result; the delay
     * cache is reset with force even when the id is unchanged.
     */
    suspend fun resetSelectionAfterDelete(profileId: String?) {
        profileScopeEpoch.incrementAndGet()
        selectedProfileIdStore = profileId
        selectedProfileId = profileId
        withContext(Dispatchers.IO) {
            settings.selectedProfileId = profileId
        }
        invalidateDelayCache(profileId, true)
        cacheStore.clearLiveGroupMap()
    }

    /**
     * A null target clears the live group map. Invalidation is not forced, so re-parsing the same
     * profile keeps its cached delays.
     */
    suspend fun runParseActiveProfile(
        target: ProfileItem?,
        localParseEpoch: Long,
        localProfileScopeEpoch: Long
    ) {
        val nextProfileId = target?.id
        if (nextProfileId == null) {
            cacheStore.clearLiveGroupMap()
        }
        invalidateDelayCache(nextProfileId, false)

        val (nextSelectedNodes, preferredGroupName, nextParsedProfile) = withContext(Dispatchers.IO) {
            Triple(
                buildSelectedNodeSelections(target),
                loadPreferredGroupName(target),
                parseProfile(target)
            )
        }
        // A newer launch or a selection reset during the IO step makes this result stale, so
        // nothing below is applied.
        if (parseEpoch.get() != localParseEpoch || profileScopeEpoch.get() != localProfileScopeEpoch) return

        parsedProfileStore = nextParsedProfile
        parsedProfile = nextParsedProfile
        selectedNodes = nextSelectedNodes
        _preferredGroupName = preferredGroupName
        proxyGroupsStore = nextParsedProfile.groupNames
        proxyGroups = nextParsedProfile.groupNames
        // Example: previous group "Auto" with groups ["Proxy", "Auto"] keeps "Auto"; with groups
        // ["Proxy"] it becomes "Proxy"; with no groups it becomes "".
        val resolvedSelectedName = when {
            _selectedGroupName.isNotBlank() && nextParsedProfile.groupNames.contains(_selectedGroupName) -> _selectedGroupName
            else -> nextParsedProfile.groupNames.firstOrNull().orEmpty()
        }
        selectedGroupNameStore = resolvedSelectedName
        _selectedGroupName = resolvedSelectedName

        // The shown group's now is replaced by resolveEffectiveGroupNode, given the stored node
        // for that group, which may be null.
        val resolvedGroup = resolvedSelectedName
            .takeIf { it.isNotBlank() }
            ?.let(nextParsedProfile.groups::get)
            ?.let { group ->
                group.copy(now = resolveEffectiveGroupNode(group, nextSelectedNodes[resolvedSelectedName]))
            }

        currentGroupDataStore = resolvedGroup
        currentGroupData = resolvedGroup
        val mainGroupName = resolveMainProxyGroupName(preferredGroupName, nextParsedProfile.groupNames, nextParsedProfile)
        val mainGroup = nextParsedProfile.groups[mainGroupName]
        val mainSelectedNode = nextSelectedNodes[mainGroupName]
        // Keep the stored choice only while the main group still offers that node
        activeNodeName = if (
            mainSelectedNode != null &&
            mainGroup != null &&
            mainGroup.proxies?.any { it.name == mainSelectedNode } == true
        ) {
            mainSelectedNode
        } else {
            mainGroup?.now ?: nextParsedProfile.activeNode
        }
    }

    /**
     * Returns true only when the first config reload succeeds; then the selection is reset to
     * previousProfileId and an online refresh starts. On failure the backup is restored; whether
     * or not that works, false is returned and an error toast is shown.
     */
    suspend fun reloadActiveProfileWithRollback(previousProfileId: String?): Boolean {
        val app = app()

        val reloadConfigSuccess = ClashCore.reloadActiveConfig(app)
        return if (reloadConfigSuccess) {
            withContext(Dispatchers.IO) {
                resetSelectionAfterDelete(previousProfileId)
            }
            refreshProxiesOnline()
            true
        } else {
            val restored = withContext(Dispatchers.IO) {
                settings.restoreProfileBackup(previousProfileId)
            }
            if (!restored) {
                CupertinoToast.show(
                    AppStrings.get("subscription_reload_failed", settings.appLanguage)
                        .replace("{msg}", AppStrings.get("unknown_error", settings.appLanguage)),
                    isError = true
                )
                false
            } else {
                // After a restore, profiles are reloaded and re-parsed before the config is
                // reloaded again.
                reloadProfilesInternal()
                ClashCore.reloadActiveConfig(app)
                CupertinoToast.show(
                    AppStrings.get("subscription_rolled_back", settings.appLanguage),
                    isError = true
                )
                false
            }
        }
    }

    /**
     * The choice is saved under a key built from the profile id and the group name. Only the main
     * group changes activeNodeName, and only the displayed group changes currentGroupData.
     */
    fun applyNodeSelectionState(groupName: String, nodeName: String) {
        settings.prefs.edit()
            .putString(SettingsManager.selectedNodeKey(selectedProfileId.orEmpty(), groupName), nodeName)
            .apply()

        // A new map instance is always assigned, so Compose sees a changed value.
        selectedNodes = if (selectedNodes.isEmpty()) {
            mapOf(groupName to nodeName)
        } else {
            selectedNodes.toMutableMap().apply { put(groupName, nodeName) }
        }

        if (groupName == mainProxyGroupName) {
            activeNodeName = nodeName
        }

        if (groupName == _selectedGroupName) {
            val updatedCurrentGroup = currentGroupData?.copy(now = nodeName)
            currentGroupDataStore = updatedCurrentGroup
            currentGroupData = updatedCurrentGroup
        }

        val parsedGroup = parsedProfile.groups[groupName]
        val updatedGroup = parsedGroup?.copy(now = nodeName)
        // Groups missing from the parsed profile leave it untouched; activeNode changes only for
        // the main group.
        if (updatedGroup != null) {
            val updatedGroups = parsedProfile.groups.toMutableMap().apply {
                put(groupName, updatedGroup)
            }
            val updatedActiveNode = if (groupName == mainProxyGroupName) {
                nodeName
            } else {
                parsedProfile.activeNode
            }
            parsedProfile = parsedProfile.copy(
                groups = updatedGroups,
                activeNode = updatedActiveNode
            ).also { nextParsedProfile ->
                parsedProfileStore = nextParsedProfile
            }
        }

        // Mirror the selection into the live group map, falling back to the parsed group
        val updatedLiveMap = synchronized(cacheStore.liveMapLock) {
            // Copy-on-write under liveMapLock: the live entry is preferred, otherwise the parsed
            // group. If neither exists the map is left alone, and listeners are notified outside
            // the lock.
            val baseGroup = cacheStore.liveGroupStore[groupName] ?: parsedGroup
            baseGroup?.let { group ->
                val liveGroup = group.copy(now = nodeName)
                val liveGroupStore = cacheStore.liveGroupStore
                val nextLiveMap = if (liveGroupStore.isEmpty()) {
                    mapOf(groupName to liveGroup)
                } else {
                    liveGroupStore.toMutableMap().apply { put(groupName, liveGroup) }
                }
                cacheStore.liveGroupStore = nextLiveMap
                nextLiveMap
            }
        }
        if (updatedLiveMap != null) {
            cacheStore.onLiveMapChanged(updatedLiveMap)
        }
    }

    fun selectProxy(groupName: String, proxy: Proxy, shouldEnqueue: Boolean) {
        // The previous node is captured before the state changes so the core change can be given
        // it; lookup order is selectedNodes, the live snapshot, the parsed group, then "".
        val previousNodeName = selectedNodes[groupName]
            ?: cacheStore.readLiveGroupSnapshot(groupName)?.now
            ?: parsedProfile.groups[groupName]?.now
            ?: ""
        applyNodeSelectionState(groupName, proxy.name)
        // With shouldEnqueue false only local state and prefs change.
        if (!shouldEnqueue) return
        viewModelScope.launch(Dispatchers.IO) {
            enqueueCoreSelectionChange(groupName, proxy, previousNodeName)
        }
    }

    /**
     * Example: 3 successes and 1 failure show the summary as a normal toast; 0 successes and 2
     * failures show it as an error.
     */
    fun showBatchUpdateSummary(successCount: Int, failureCount: Int) {
        if (failureCount == 0) {
            CupertinoToast.show(
                AppStrings.get("subscription_updated", settings.appLanguage)
            )
        } else {
            val message = AppStrings.get("scripts_update_summary", settings.appLanguage)
                .replace("{ok}", successCount.toString())
                .replace("{fail}", failureCount.toString())
            CupertinoToast.show(
                message,
                isError = successCount == 0
            )
        }
    }

    /** Message of the last failed action for the shell to show; null when there is none. */
    var errorMessage by mutableStateOf<String?>(null)

    /**
     * Applies online refreshes to the model; its per-key reload queue serves the shell's core
     * reloads as well.
     */
    internal val reloadCoordinator = CoreReloadCoordinator(viewModelScope, Dispatchers.Main.immediate)

    /** Serializes selections on their way to the core, so the last choice is the one that stays. */
    private val coreSelectionMutex = Mutex()

    /** Loads the profiles and parses the active one; the live groups follow once the core runs. */
    fun onAppStarted() {
        reloadProfiles()
        if (ClashCore.isCoreLoaded()) refreshProxiesOnline()
    }

    /**
     * Once the core runs, its groups replace the parsed ones; once it stops and is unloaded, the
     * parsed profile shows again and running tests are dropped.
     */
    fun onVpnStatusChanged(status: VpnState.Status) {
        when (status) {
            VpnState.Status.RUNNING -> refreshProxiesOnline()
            VpnState.Status.STOPPED -> if (!ClashCore.isCoreLoaded()) {
                cancelSpeedTests()
                cacheStore.clearLiveGroupMap()
            }
            else -> Unit
        }
    }

    /** The proxies tab (1) shows fresh live groups while the core runs. */
    fun onTabSelected(tab: Int, status: VpnState.Status) {
        if (tab == 1 && status == VpnState.Status.RUNNING) refreshProxiesOnline()
    }

    /**
     * Runs while the VPN runs and the dashboard or proxies tab is shown; the shell cancels it
     * otherwise. Each pass refreshes the live groups and starts the auto-strategy groups' tests
     * that are due (each group at most every 120 s, see selectAutoGroupsDueForTest).
     */
    suspend fun runAutoRefreshLoop() {
        while (true) {
            pollProxies()
            speedTestEngine.triggerAutoSpeedTest()
            delay(AUTO_REFRESH_INTERVAL_MS)
        }
    }

    /** One refresh of the live groups; nothing to ask while the core is not loaded. */
    suspend fun pollProxies() {
        if (ClashCore.isCoreLoaded()) refreshProxiesOnlineSuspend()
    }

    /**
     * Scripts change the config the core was given, so a running core loads the active profile
     * again (ReloadProfiles kind 2: reload, then refresh the live groups).
     */
    fun reloadScripts(isRunning: Boolean) {
        if (!isRunning) return
        viewModelScope.launch(Dispatchers.IO) { ReloadProfiles(this@ProxiesViewModel, 2).invokeSuspend() }
    }

    /** A restored backup brings other profiles and choices: reload them, and the core if it runs. */
    fun refreshAfterBackupImport(isRunning: Boolean) {
        viewModelScope.launch {
            cancelSpeedTests()
            reloadProfilesInternal()
            if (isRunning) withContext(Dispatchers.IO) { ReloadProfiles(this@ProxiesViewModel, 2).invokeSuspend() }
        }
    }

    /**
     * Shows [groupName]'s nodes. While the core runs, the core's view of the group is fetched;
     * otherwise the parsed group shows with the node chosen for it.
     */
    fun selectGroup(groupName: String, status: VpnState.Status) {
        selectedGroupNameStore = groupName
        _selectedGroupName = groupName
        if (status == VpnState.Status.RUNNING) {
            val epoch = profileScopeEpoch.get()
            viewModelScope.launch {
                val live = withContext(Dispatchers.IO) { ClashCore.queryGroup(groupName) } ?: return@launch
                // A profile switch or another group chosen meanwhile makes the answer stale.
                if (profileScopeEpoch.get() != epoch || _selectedGroupName != groupName) return@launch
                currentGroupDataStore = live
                currentGroupData = live
            }
        } else {
            val group = parsedProfile.groups[groupName]
            val data = group?.copy(now = resolveEffectiveGroupNode(group, selectedNodes[groupName]))
            currentGroupDataStore = data
            currentGroupData = data
        }
    }

    /** Chooses [nodeName] in [groupName]; the core hears of it only while the VPN runs. */
    fun selectProxy(groupName: String, nodeName: String, status: VpnState.Status) {
        val proxy = (liveGroupMap[groupName] ?: parsedProfile.groups[groupName])
            ?.proxies?.firstOrNull { it.name == nodeName }
            ?: Proxy(nodeName)
        selectProxy(groupName, proxy, status == VpnState.Status.RUNNING)
    }

    /** Tests every member of [groupName] (sub-groups through their chosen member). */
    fun testGroupDelay(groupName: String) {
        speedTestEngine.runSpeedTestForGroup(groupName)
    }

    /** Tests one node of [groupName]; a second request while it runs is ignored. */
    fun testNodeDelay(groupName: String, nodeName: String) {
        val host = speedTestEngine.host
        val testingKey = "$groupName:$nodeName"
        if (host.isTesting(testingKey)) return
        val scopeId = synchronized(cacheStore.runtimeLock) { cacheStore.activeScopeId }
        val runScope = SpeedTestRunScope(profileScopeEpoch.get(), scopeId)
        host.addTestingKeysForScope(runScope.id, runScope.epoch, listOf(testingKey))
        speedTestEngine.launchTracked(SpeedTestRunLambda(speedTestEngine, runScope, groupName, nodeName, testingKey))
    }

    /** The nodes chosen per group in [target], as applyNodeSelectionState saved them. */
    private fun buildSelectedNodeSelections(target: ProfileItem?): Map<String, String> {
        target ?: return emptyMap()
        val prefix = SettingsManager.selectedNodeKey(target.id, "")
        return settings.prefs.all.mapNotNull { (key, value) ->
            if (key.startsWith(prefix) && value is String) key.removePrefix(prefix) to value else null
        }.toMap()
    }

    /**
     * No setting names a main group, so there is no preference; resolveMainProxyGroupName's
     * well-known names decide.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun loadPreferredGroupName(target: ProfileItem?): String? = null

    private fun parseProfile(target: ProfileItem?): ParsedProfile = ProfileParser.parseProfile(target)

    /** Hands an online refresh to the coordinator, which drops it if the profile scope moved on. */
    private fun applyOnlineRefreshResult(groups: List<String>, runtimeProxies: Map<String, ProxyGroup>, epoch: Long) {
        reloadCoordinator.applyProxyGroups(this, groups, runtimeProxies, epoch)
    }

    /**
     * Sends a choice to the core. When the core refuses it, the previous node comes back, unless
     * the user chose yet another node meanwhile, and a toast names the refused node.
     */
    private suspend fun enqueueCoreSelectionChange(groupName: String, proxy: Proxy, previousNodeName: String) {
        val applied = coreSelectionMutex.withLock { ClashCore.patchSelector(groupName, proxy.name) }
        if (applied) return
        withContext(Dispatchers.Main.immediate) {
            if (selectedNodes[groupName] == proxy.name && previousNodeName.isNotBlank()) {
                applyNodeSelectionState(groupName, previousNodeName)
            }
            CupertinoToast.show(
                AppStrings.get("proxy_select_failed", settings.appLanguage).replace("{name}", proxy.name),
                isError = true
            )
        }
    }

    companion object {
        /** Pause between two passes of runAutoRefreshLoop. */
        private const val AUTO_REFRESH_INTERVAL_MS = 12_000L
    }
}
