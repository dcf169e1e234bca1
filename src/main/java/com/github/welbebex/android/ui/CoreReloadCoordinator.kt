/*
 * Coordinates config reloads requested by the UI. Each request under a key gets a per-key version
 * number. Requests run one at a time behind a shared mutex, and their callbacks fire on the main
 * dispatcher only if no newer request for that key arrived meanwhile. enqueue runs a single reload
 * action, while enqueueLanPasswordSave persists first, then reloads, and undoes the persist if the
 * reload fails. applyProxyGroups publishes a fetched group map into a ProxiesViewModel's cache
 * store behind an epoch check, then refreshes the model's group list, selection and active node.
 */
package com.github.welbebex.android.ui

import com.github.kr328.clash.core.model.ProxyGroup
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Serializes UI-driven config reloads so only the latest requested state wins.
 */
class CoreReloadCoordinator(
    private val scope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher
) {

    /**
     * Result of the persist-then-reload sequence; each value maps to exactly one callback on the
     * main dispatcher.
     */
    enum class LanPasswordSaveOutcome {
        SUCCESS,
        PERSIST_FAILED,
        RELOAD_FAILED
    }

    /**
     * Shared by both enqueue paths, so reloads for different keys never overlap either.
     */
    private val reloadMutex = Mutex()
    /**
     * Highest version issued per key, guarded by synchronizing on the map itself because callers
     * and coroutines may touch it from different threads.
     */
    private val latestVersions = mutableMapOf<String, Long>()

    /**
     * Example: the first call for a key returns 1 and the second returns 2, after which only
     * version 2 passes isLatest for that key.
     */
    private fun nextVersion(key: String): Long = synchronized(latestVersions) {
        val version = (latestVersions[key] ?: 0L) + 1
        latestVersions[key] = version
        version
    }

    fun isLatest(version: Long, key: String): Boolean = synchronized(latestVersions) {
        latestVersions[key] == version
    }

    fun enqueue(
        key: String,
        reloadAction: suspend () -> Boolean,
        onSuccess: () -> Unit,
        onRollback: () -> Unit,
        onFailureToast: () -> Unit
    ) {
        // The version is taken before launching, so a later call supersedes this one even if this
        // coroutine has not started yet.
        val version = nextVersion(key)
        scope.launch {
            val reloadSucceeded = reloadMutex.withLock {
                // A newer request arrived while this one waited for the mutex, so the reload is
                // skipped and the null makes the coroutine return.
                if (!isLatest(version, key)) {
                    return@withLock null
                }

                try {
                    // Any exception other than cancellation counts as failure so rollback runs;
                    // cancellation is rethrown so the coroutine still stops.
                    reloadAction()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    false
                }
            } ?: return@launch

            // Checked after the mutex is released and again on the main thread, because a newer
            // request can arrive at either point; a stale result never reaches the UI.
            if (!isLatest(version, key)) {
                return@launch
            }

            if (reloadSucceeded) {
                withContext(mainDispatcher) {
                    if (isLatest(version, key)) {
                        onSuccess()
                    }
                }
            } else {
                withContext(mainDispatcher) {
                    if (isLatest(version, key)) {
                        onRollback()
                        onFailureToast()
                    }
                }
            }
        }
    }

    internal fun applyProxyGroups(model: ProxiesViewModel,
        baseProxyGroups: List<String>,
        groups: Map<String, com.github.kr328.clash.core.model.ProxyGroup>,
        version: Long
    ) {
        val cacheStore = model.cacheStore
        // Only publish the map while it still belongs to the current scope epoch
        synchronized(cacheStore.liveMapLock) {
            // Here the version is compared with the cache store's scope epoch, not with
            // latestVersions, so a map fetched for an older epoch is dropped.
            if (cacheStore.currentScopeEpoch() != version) {
                return
            }
            cacheStore.liveGroupStore = groups
        }
        // Runs outside the lock, only after the map was published.
        cacheStore.onLiveMapChanged(groups)

        fun mergeFromGroupsMap(map: Map<String, com.github.kr328.clash.core.model.ProxyGroup>) {
            model.proxyGroupsStore = baseProxyGroups
            if (model.proxyGroups != baseProxyGroups) {
                model.proxyGroups = baseProxyGroups
            }
            // Falls back to the first base group when the selection is blank or gone; with an
            // empty list the name becomes empty and currentGroupData is left as it was.
            if (model._selectedGroupName.isBlank() || model._selectedGroupName !in baseProxyGroups) {
                val newSel = baseProxyGroups.firstOrNull().orEmpty()
                model.selectedGroupNameStore = newSel
                model._selectedGroupName = newSel
            }

            if (model._selectedGroupName.isNotBlank()) {
                val mapGroup = map[model._selectedGroupName]
                model.currentGroupDataStore = mapGroup
                model.currentGroupData = mapGroup
            }
            // The active node follows the main group's current choice, changed only when that
            // choice is non-blank and differs.
            val fallbackName = resolveMainProxyGroupName(model._preferredGroupName, baseProxyGroups, model.parsedProfile)
            val fresh = map[fallbackName]
            if (fresh != null && fresh.now.isNotBlank() && model.activeNodeName != fresh.now) {
                model.activeNodeName = fresh.now
            }
        }

        mergeFromGroupsMap(groups)
    }

    fun enqueueLanPasswordSave(
        persistAction: suspend () -> Boolean,
        reloadAction: suspend () -> Boolean,
        rollbackPersistAction: suspend () -> Unit,
        onSuccess: () -> Unit,
        onPersistFailed: () -> Unit,
        onReloadFailed: () -> Unit
    ) {
        val version = nextVersion("allow_lan_password")
        scope.launch {
            val outcome = reloadMutex.withLock {
                if (!isLatest(version, "allow_lan_password")) {
                    return@withLock null
                }

                val persisted = try {
                    persistAction()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    false
                }
                // A failed persist returns before any reload, so there is nothing to roll back.
                if (!persisted) {
                    return@withLock LanPasswordSaveOutcome.PERSIST_FAILED
                }

                // If superseded after persisting, the newer request's own persist and reload
                // decide the final state.
                if (!isLatest(version, "allow_lan_password")) {
                    return@withLock null
                }

                val reloadSucceeded = try {
                    reloadAction()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    false
                }
                if (reloadSucceeded) {
                    return@withLock LanPasswordSaveOutcome.SUCCESS
                }

                // Restore the previously persisted config; a failing rollback still reports the reload failure
                if (isLatest(version, "allow_lan_password")) {
                    // Rollback runs only while still latest, so it never overwrites a value a
                    // newer request persisted.
                    runCatching { rollbackPersistAction() }
                }
                LanPasswordSaveOutcome.RELOAD_FAILED
            } ?: return@launch

            // All three outcomes share one latest check, so a superseded save reports nothing.
            withContext(mainDispatcher) {
                if (isLatest(version, "allow_lan_password")) {
                    when (outcome) {
                        LanPasswordSaveOutcome.SUCCESS -> onSuccess()
                        LanPasswordSaveOutcome.PERSIST_FAILED -> onPersistFailed()
                        LanPasswordSaveOutcome.RELOAD_FAILED -> onReloadFailed()
                    }
                }
            }
        }
    }
}
