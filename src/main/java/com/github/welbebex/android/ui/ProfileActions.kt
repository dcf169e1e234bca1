/*
 * The profile members of ProxiesViewModel, as the shell calls them for the profiles screen: add a
 * subscription by URL, import a file, rename (or edit a subscription's name, URL and auto-update),
 * activate (a running core loads the new profile), refresh one or all subscriptions, reorder and
 * delete. The store work runs on IO; the list and the selection are then reloaded through the view
 * model, so every screen sees the change. Results are told by toast, as the rest of the view model
 * does.
 */
package com.github.welbebex.android.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import androidx.lifecycle.viewModelScope
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.data.ProfileStore
import com.github.welbebex.android.data.`ProfileStore$$ExternalSyntheticLambda4`
import com.github.welbebex.android.data.SafeFileName
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.SubscriptionUpdateWorker
import com.github.welbebex.android.data.downloadSubscriptionProfile
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What activating a profile came to; the shell shows the message or starts the intent. */
sealed class ProfileActivationOutcome {
    /** The profile is active; [message] tells why the running core kept the previous one. */
    data class Applied(val message: String?) : ProfileActivationOutcome()

    /** Another app's VPN holds the system; [vpnIntent] asks the user to switch back to this one. */
    data class ConfirmForceSwitch(val vpnIntent: Intent) : ProfileActivationOutcome()

    /** The VPN consent is gone (revoked); [vpnIntent] asks for it again. */
    data class PermissionRequired(val vpnIntent: Intent) : ProfileActivationOutcome()

    /** No profile has that id (deleted meanwhile). */
    data object NotFound : ProfileActivationOutcome()
}

private val ProxiesViewModel.app: Application get() = getApplication()

private fun ProxiesViewModel.text(key: String): String = AppStrings.get(key, settings.appLanguage)

/**
 * Downloads [url] as a new profile, named by the server or else after the URL. A first profile
 * becomes the selected one, which a running core then loads.
 */
fun ProxiesViewModel.addProfileFromUrl(url: String, isRunning: Boolean) {
    viewModelScope.launch {
        val previous = selectedProfileId
        withContext(Dispatchers.IO) { downloadSubscriptionProfile(app, url, "") }
            .onSuccess { item ->
                CupertinoToast.show(text("imported_toast").replace("{name}", item.name))
                reloadProfilesInternal()
                if (isRunning && previous == null && selectedProfileId != null) {
                    ClashCore.reloadActiveConfig(app)
                    refreshProxiesOnline()
                }
            }
            .onFailure { e ->
                CupertinoToast.show(text("import_failed").replace("{msg}", e.message ?: text("unknown_error")), isError = true)
            }
    }
}

/** Imports the YAML file at [uri] as a new profile; true when it was imported. */
suspend fun ProxiesViewModel.importProfileFromUri(context: Context, uri: Uri): Boolean {
    val result = withContext(Dispatchers.IO) { ConfigManager.importProfileFromUri(context, uri) }
    result.onSuccess { item ->
        CupertinoToast.show(text("imported_toast").replace("{name}", item.name))
        reloadProfilesInternal()
    }.onFailure { e ->
        CupertinoToast.show(text("import_failed").replace("{msg}", e.message ?: text("unknown_error")), isError = true)
    }
    return result.isSuccess
}

/** Gives profile [id] the name [name]. */
fun ProxiesViewModel.renameProfile(id: String, name: String) {
    val item = profiles.firstOrNull { it.id == id } ?: return
    viewModelScope.launch {
        withContext(Dispatchers.IO) { ProfileStore.saveProfileMetadata(app, item.copy(name = name)) }
        reloadProfilesInternal()
    }
}

/**
 * Saves the edit of subscription [id]: its [name], [url], whether it auto-updates and every how
 * many minutes. The auto-update schedule then follows the saved profiles, so
 * SubscriptionUpdateWorker runs while some profile auto-updates and stops when none does.
 */
fun ProxiesViewModel.editSubscription(id: String, name: String, url: String, autoUpdate: Boolean, intervalMinutes: Int) {
    val item = profiles.firstOrNull { it.id == id } ?: return
    viewModelScope.launch {
        withContext(Dispatchers.IO) {
            val edited = item.copy(name = name, url = url, autoUpdate = autoUpdate, autoUpdateInterval = intervalMinutes)
            ProfileStore.saveProfileMetadata(app, edited)
            SubscriptionUpdateWorker.syncSchedule(app)
        }
        reloadProfilesInternal()
    }
}

/**
 * Makes profile [id] the selected one. While the VPN runs ([isRunning]) the core loads it at once;
 * when it fails to load, the previous profile is selected and loaded again.
 */
suspend fun ProxiesViewModel.activateProfile(id: String, isRunning: Boolean): ProfileActivationOutcome {
    if (profiles.none { it.id == id }) return ProfileActivationOutcome.NotFound
    if (isRunning) {
        VpnService.prepare(app)?.let { intent ->
            return if (anotherVpnActive(app)) {
                ProfileActivationOutcome.ConfirmForceSwitch(intent)
            } else {
                ProfileActivationOutcome.PermissionRequired(intent)
            }
        }
    }
    val previous = selectedProfileId
    if (previous == id) return ProfileActivationOutcome.Applied(null)
    selectProfile(id)
    if (!isRunning) return ProfileActivationOutcome.Applied(null)
    if (ClashCore.reloadActiveConfig(app)) {
        refreshProxiesOnline()
        return ProfileActivationOutcome.Applied(null)
    }
    selectProfile(previous)
    ClashCore.reloadActiveConfig(app)
    refreshProxiesOnline()
    return ProfileActivationOutcome.Applied(text("core_reload_failed"))
}

/** Stores [id] as the selection (dropping the old profile's tests and live groups) and parses it. */
private suspend fun ProxiesViewModel.selectProfile(id: String?) {
    cancelSpeedTests()
    resetSelectionAfterDelete(id)
    launchParseActiveProfile().join()
}

/** Whether some network is a VPN that is not this app's (this app's would not need consent). */
private fun anotherVpnActive(context: Context): Boolean {
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    return manager.allNetworks.any { manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true }
}

/**
 * Downloads subscription [id] again. When it is the selected profile and the VPN runs, the core
 * loads the new version, and the previous file comes back if that fails.
 */
fun ProxiesViewModel.refreshProfile(id: String, isRunning: Boolean) {
    val item = profiles.firstOrNull { it.id == id } ?: return
    viewModelScope.launch {
        val (_, success) = refreshSubscription(item)
        if (!success) return@launch
        reloadProfilesInternal()
        if (id == selectedProfileId && isRunning && !reloadActiveProfileWithRollback(id)) return@launch
        CupertinoToast.show(text("subscription_updated"))
    }
}

/**
 * Downloads one subscription ([sub] is its ProfileItem) for refreshProfile and
 * RefreshAllSubscriptions; a failure is told by toast. Returns the id and whether it worked.
 */
suspend fun ProxiesViewModel.refreshSubscription(sub: Any?): Pair<String, Boolean> {
    val item = sub as ProfileItem
    val url = item.url ?: return item.id to false
    val result = ConfigManager.updateSubscription(app, item.id, item.name, url)
    result.onFailure { e ->
        CupertinoToast.show(
            text("subscription_reload_failed").replace("{msg}", e.message ?: text("unknown_error")),
            isError = true,
        )
    }
    return item.id to result.isSuccess
}

/** Downloads every subscription again (three at a time) and shows a summary. */
fun ProxiesViewModel.refreshAllProfiles(isRunning: Boolean) {
    if (isRefreshingAll) return
    val remote = profiles.filterTo(ArrayList<Any?>()) { it.url != null }
    if (remote.isEmpty()) return
    isRefreshingAll = true
    viewModelScope.launch { RefreshAllSubscriptions(this@refreshAllProfiles, remote, isRunning).invokeSuspend() }
}

/** Shows [ordered] at once and stores it as the profiles' order. */
fun ProxiesViewModel.persistProfiles(ordered: List<ProfileItem>) {
    profilesStore = ordered
    profiles = ordered
    viewModelScope.launch(Dispatchers.IO) {
        // Load and persist share one hold of storeLock, so the map written back is the one just
        // loaded.
        synchronized(ProfileStore.storeLock) {
            val current = ProfileStore.loadStoreLocked(app)
            ProfileStore.persistStoreLocked(app, current.copy(order = ordered.map { it.id }))
        }
        ProfileStore.invalidateProfilesCache()
    }
}

/**
 * Deletes profile [id]. When it was the selected one, the first remaining profile takes its
 * place, and a running core ([isRunning]) loads that.
 */
fun ProxiesViewModel.deleteProfile(id: String, isRunning: Boolean) {
    val item = profiles.firstOrNull { it.id == id } ?: return
    val wasSelected = id == selectedProfileId
    viewModelScope.launch {
        deleteProfile(wasSelected, isRunning, item)
        // deleteProfile's reloadCoreAndRefresh reloads the list only, while the running core still
        // holds the deleted profile: it loads the new selection here.
        if (wasSelected && isRunning && selectedProfileId != null) {
            ClashCore.reloadActiveConfig(app)
            refreshProxiesOnline()
        }
    }
}

/**
 * Deletes every file of [profile] (its YAML, the update backup, the staged download, the
 * known-good history and any other "<id>.yaml.*") and its store entry and order, all under the
 * store lock; then its saved node choices and its update lock. Returns the profiles left.
 */
fun Application.deleteProfileEntry(profile: ProfileItem): List<ProfileItem> {
    val id = profile.id
    synchronized(ProfileStore.storeLock) {
        // A file that is already gone is not an error, so File.delete's result is ignored.
        ProfileStore.profileFile(this, id)?.delete()
        ProfileStore.profileBackupFile(this, id)?.delete()
        SafeFileName.resolveChild(ProfileStore.getProfilesDir(this), "$id.yaml.staged")?.delete()
        ProfileStore.profileHistoryFiles(this, id).forEach { it.delete() }
        ProfileStore.getProfilesDir(this).listFiles(`ProfileStore$$ExternalSyntheticLambda4`("$id.yaml."))?.forEach { it.delete() }
        val data = ProfileStore.loadStoreLocked(this)
        ProfileStore.persistStoreLocked(
            this,
            ProfileStore.ProfilesStoreData(data.profiles - id, data.order.filter { it != id }),
        )
    }
    // Clearing the stored node selection is best effort.
    runCatching { SettingsManager(this).clearSelectedNodesForProfile(id) }
    ProfileStore.invalidateProfilesCache()
    ConfigManager.profileLocks.remove(id)
    return ConfigManager.getProfiles(this)
}
