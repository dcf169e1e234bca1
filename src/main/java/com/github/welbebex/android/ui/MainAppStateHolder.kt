/*
 * MainAppState: the shell's state holder. It keeps the selected tab and the sub-screen stack
 * (reporting every change back to MainAppScreen's saveable holders), the QR prefill URL and the
 * backup dialogs, and a Compose-observable copy of every setting the tabs and sub-screens show.
 * Each update method writes its value here and to SettingsManager, and where the VPN or the core
 * is running applies it: a live controller call, a core reload or a service restart.
 */
package com.github.welbebex.android.ui

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.AppInfoManager
import com.github.welbebex.android.data.InstalledApp
import com.github.welbebex.android.data.PerAppProxyMode
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.components.CupertinoToast
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The dashboard shows every shortcut until the user hides one. */
private val DEFAULT_VISIBLE_SHORTCUTS =
    setOf("nodes", "profiles", "requests", "dns", "rules", "routing", "logs", "network_share")

class MainAppState(
    val settings: SettingsManager,
    initialTab: Int,
    initialStack: List<SubScreen>,
    overrideTargetProfileId: String?,
    qrPrefillUrl: String?,
    val backupDialogs: BackupDialogState,
    /** Saves the stack and the override target together (MainAppScreen's saveable holders). */
    val onPersistNavigation: (List<SubScreen>, String?) -> Unit,
    val onPersistTab: (Int) -> Unit,
    val onPersistQrPrefillUrl: (String?) -> Unit,
    val onThemeModeChanged: (ThemeMode) -> Unit,
    val onAppFontChanged: (AppFont) -> Unit,
) {
    /** The same SettingsManager; the rebuilt callbacks name it so. */
    val settingsManager: SettingsManager get() = settings

    /** Installed-app loading outlives a single screen, so it runs in the state's own scope. */
    private val scope: CoroutineScope = MainScope()

    private var _currentTab by mutableIntStateOf(initialTab)

    /** 0 dashboard, 1 proxies, 2 settings; every change is saved at once. */
    var currentTab: Int
        get() = _currentTab
        set(value) {
            _currentTab = value
            onPersistTab(value)
        }

    var subScreenStack by mutableStateOf(initialStack)
        private set

    /** The shown sub-screen, the top of the stack; null while only the tabs show. */
    val currentSubScreen: SubScreen? get() = subScreenStack.lastOrNull()

    var overrideTargetProfileId by mutableStateOf(overrideTargetProfileId)
        private set

    /** A URL the QR scanner read, waiting for the profiles screen to prefill its add dialog. */
    var _qrPrefillUrl by mutableStateOf(qrPrefillUrl)
    val qrPrefillUrl: String? get() = _qrPrefillUrl

    /** Set by the scripts editor while it holds unsaved edits: back gestures must not drop them. */
    var edgeBackBlockedByChild by mutableStateOf(false)

    /** True while the overlay or its screen-to-screen transition animates. */
    var isSubScreenAnimating by mutableStateOf(false)

    var appLanguage by mutableStateOf(settings.appLanguage)
    var tunnelMode by mutableStateOf(TunnelMode.RULE)
    var mixedPort by mutableIntStateOf(0)
    var visibleShortcuts by mutableStateOf(emptySet<String>())
    var shortcutOrder by mutableStateOf(emptyList<String>())
    var nodeColumns by mutableIntStateOf(2)
    var proxiesViewMode by mutableStateOf("")
    var nodeSortMode by mutableStateOf("")
    var showGroupIcons by mutableStateOf(true)
    var perAppMode by mutableStateOf(PerAppProxyMode.OFF)
    var selectedPackages by mutableStateOf(emptySet<String>())
    var installedApps by mutableStateOf(emptyList<InstalledApp>())
    var isAppsLoading by mutableStateOf(false)
    var allowLan by mutableStateOf(false)
    var allowLanPassword by mutableStateOf("")

    /** The LAN password is decrypted off the main thread when network sharing first opens. */
    var lanPasswordLoaded by mutableStateOf(false)
    var tunStack by mutableStateOf("")
    var tunMtu by mutableIntStateOf(0)
    var ipv6Enabled by mutableStateOf(false)
    var allowBypassEnabled by mutableStateOf(true)
    var allowPrivateSubs by mutableStateOf(false)
    var bootOnStartup by mutableStateOf(false)
    var fakeIpEnabled by mutableStateOf(true)
    var dnsNameservers by mutableStateOf("")
    var dnsFallbackServers by mutableStateOf("")
    var blockThirdPartyDns by mutableStateOf(false)

    init {
        reloadFromSettings()
    }

    /** Reads every setting again, as after a backup import replaced them. */
    fun reloadFromSettings() {
        appLanguage = settings.appLanguage
        tunnelMode = TunnelMode.entries.firstOrNull { it.name.equals(settings.tunnelMode, ignoreCase = true) }
            ?: TunnelMode.RULE
        mixedPort = settings.mixedPort
        visibleShortcuts = settings.visibleShortcuts ?: DEFAULT_VISIBLE_SHORTCUTS
        shortcutOrder = settings.shortcutOrder
        nodeColumns = settings.nodeColumns
        proxiesViewMode = settings.proxiesViewMode
        nodeSortMode = settings.nodeSortMode
        showGroupIcons = settings.showGroupIcons
        perAppMode = settings.perAppProxyMode
        selectedPackages = settings.selectedPackages
        allowLan = settings.allowLan
        tunStack = settings.tunStack
        tunMtu = settings.tunMtu
        ipv6Enabled = settings.ipv6Enabled
        allowBypassEnabled = settings.allowBypassEnabled
        allowPrivateSubs = settings.allowPrivateSubscriptionHosts
        bootOnStartup = settings.bootOnStartup
        fakeIpEnabled = settings.fakeIpEnabled
        dnsNameservers = settings.dnsNameservers
        dnsFallbackServers = settings.dnsFallbackServers
        blockThirdPartyDns = settings.blockThirdPartyDns
        // The password is read again the next time network sharing opens.
        lanPasswordLoaded = false
    }

    private fun setStack(stack: List<SubScreen>, targetProfileId: String? = overrideTargetProfileId) {
        subScreenStack = stack
        overrideTargetProfileId = targetProfileId
        onPersistNavigation(stack, targetProfileId)
    }

    /**
     * Shows [screen] above the current stack. With a [parent], the stack is cut back to that
     * parent first (or it becomes the bottom entry when absent), so for example DNS settings
     * opened from the DNS screen returns there. Opening the screen already shown does nothing.
     */
    fun openSubScreen(screen: SubScreen, parent: SubScreen?) {
        if (currentSubScreen == screen) return
        val base =
            if (parent == null) {
                subScreenStack
            } else {
                val index = subScreenStack.indexOf(parent)
                if (index >= 0) subScreenStack.take(index + 1) else listOf(parent)
            }
        setStack(base - screen + screen)
    }

    fun navigateToSubScreen(screen: SubScreen) = openSubScreen(screen, null)

    /** Pops the shown sub-screen; with one left, the tabs show again. */
    fun navigateBackSubScreen() {
        if (subScreenStack.isEmpty()) return
        val stack = subScreenStack.dropLast(1)
        setStack(stack, if (SubScreen.PROFILE_OVERRIDE in stack) overrideTargetProfileId else null)
    }

    fun openProfileOverride(profileId: String) {
        setStack(subScreenStack - SubScreen.PROFILE_OVERRIDE + SubScreen.PROFILE_OVERRIDE, profileId)
    }

    fun onQrPrefillUrlChange(url: String?) {
        _qrPrefillUrl = url
        onPersistQrPrefillUrl(url)
    }

    fun clearQrPrefillUrl() = onQrPrefillUrlChange(null)

    /**
     * Work a sub-screen needs when it comes up: network sharing gets the stored LAN password
     * (decrypted on IO), and leaving the scripts editor releases its hold on the back gesture.
     */
    suspend fun onSubScreenChanged(status: VpnState.Status, context: Context) {
        val screen = currentSubScreen
        if (screen != SubScreen.SCRIPTS) edgeBackBlockedByChild = false
        if (screen == SubScreen.NETWORK_SHARE && !lanPasswordLoaded) {
            allowLanPassword = withContext(Dispatchers.IO) { settings.readAllowLanPasswordResult().password }
            lanPasswordLoaded = true
        }
    }

    fun updateVisibleShortcuts(ids: Set<String>) {
        visibleShortcuts = ids
        settings.visibleShortcuts = ids
    }

    fun updateShortcutOrder(ids: List<String>) {
        shortcutOrder = ids
        settings.shortcutOrder = ids
    }

    fun updateProxiesViewMode(mode: String) {
        proxiesViewMode = mode
        settings.proxiesViewMode = mode
    }

    fun updateShowGroupIcons(show: Boolean) {
        showGroupIcons = show
        settings.showGroupIcons = show
    }

    fun updateNodeColumns(columns: Int) {
        nodeColumns = columns
        settings.nodeColumns = columns
    }

    fun updateNodeSortMode(mode: String) {
        nodeSortMode = mode
        settings.nodeSortMode = mode
    }

    /**
     * Saves the outbound mode and, while a core runs, switches it live through the controller
     * ("mode"), then lets the proxies view fetch the groups again (GLOBAL brings its own group).
     */
    fun updateTunnelMode(
        mode: TunnelMode,
        vm: ProxiesViewModel,
        status: VpnState.Status,
        coreActive: Boolean,
        context: Context,
        scope: CoroutineScope,
    ) {
        val previous = tunnelMode
        tunnelMode = mode
        settings.tunnelMode = mode.name.lowercase(Locale.ROOT)
        if (!coreActive) return
        scope.launch {
            val applied = withContext(Dispatchers.IO) {
                WelbebexApi.patchConfigs(mapOf("mode" to mode.name.lowercase(Locale.ROOT)))
            }
            if (applied) {
                vm.refreshProxiesOnline()
            } else {
                tunnelMode = previous
                settings.tunnelMode = previous.name.lowercase(Locale.ROOT)
                CupertinoToast.show(AppStrings.get("core_reload_failed", appLanguage), isError = true)
            }
        }
    }

    /** [keepOpen]: the app routing screen, which makes the choice, stays shown. */
    fun updatePerAppMode(mode: PerAppProxyMode, keepOpen: Boolean) {
        perAppMode = mode
        settings.perAppProxyMode = mode
        if (!keepOpen) navigateBackSubScreen()
    }

    fun togglePackage(packageName: String) {
        selectedPackages =
            if (packageName in selectedPackages) selectedPackages - packageName else selectedPackages + packageName
        settings.selectedPackages = selectedPackages
    }

    /** Lists the installed apps again; a load already running is not started twice. */
    fun refreshInstalledApps(context: Context) {
        if (isAppsLoading) return
        isAppsLoading = true
        val appContext = context.applicationContext
        scope.launch {
            try {
                installedApps = AppInfoManager.getInstalledApps(appContext)
            } finally {
                isAppsLoading = false
            }
        }
    }

    fun onAllowLanChange(enabled: Boolean) {
        allowLan = enabled
    }

    fun onAllowLanPasswordChange(password: String) {
        allowLanPassword = password
        lanPasswordLoaded = true
    }

    /** The TUN device is built when the VPN starts, so a running one restarts to take the change. */
    private fun restartIfRunning(status: VpnState.Status, context: Context) {
        if (status == VpnState.Status.RUNNING) WelbebexVpnService.restart(context)
    }

    fun updateTunStack(stack: String, status: VpnState.Status, context: Context) {
        tunStack = stack
        settings.tunStack = stack
        restartIfRunning(status, context)
    }

    fun updateTunMtu(mtu: Int, status: VpnState.Status, context: Context) {
        tunMtu = mtu
        settings.tunMtu = mtu
        restartIfRunning(status, context)
    }

    /** The system proxy and the core's listener follow the port, so a running VPN restarts. */
    fun updateMixedPort(port: Int, status: VpnState.Status, context: Context) {
        mixedPort = port
        settings.setMixedPort(port)
        restartIfRunning(status, context)
    }

    /**
     * IPv6 changes the TUN routes, so a running VPN restarts; a core loaded without the VPN only
     * reloads its config.
     */
    fun updateIpv6Enabled(
        enabled: Boolean,
        isRunning: Boolean,
        scope: CoroutineScope,
        context: Context,
        status: VpnState.Status,
    ) {
        ipv6Enabled = enabled
        settings.ipv6Enabled = enabled
        if (status == VpnState.Status.RUNNING) {
            WelbebexVpnService.restart(context)
        } else if (isRunning) {
            reloadActiveProfileInBackground(context, scope, "IPv6")
        }
    }

    fun updateAllowBypassEnabled(
        enabled: Boolean,
        status: VpnState.Status,
        scope: CoroutineScope,
        isRunning: Boolean,
        context: Context,
    ) {
        allowBypassEnabled = enabled
        settings.allowBypassEnabled = enabled
        restartIfRunning(status, context)
    }

    fun updateAllowPrivateSubs(enabled: Boolean) {
        allowPrivateSubs = enabled
        settings.allowPrivateSubscriptionHosts = enabled
    }

    fun updateBootOnStartup(enabled: Boolean) {
        bootOnStartup = enabled
        settings.bootOnStartup = enabled
    }

    /** The in-app language; the caller syncs the system per-app locale. */
    fun onAppLanguageChange(language: String) {
        appLanguage = language
        settings.setAppLanguage(language)
    }

    fun onFakeIpEnabledChange(enabled: Boolean) {
        fakeIpEnabled = enabled
    }

    fun onDnsNameserversChange(servers: String) {
        dnsNameservers = servers
    }

    fun onDnsFallbackServersChange(servers: String) {
        dnsFallbackServers = servers
    }

    fun onBlockThirdPartyDnsChange(block: Boolean) {
        blockThirdPartyDns = block
    }

    /**
     * Loads the active profile again so the core takes settings that only a config load applies;
     * [label] names the change in the log. A failed reload is reported as a toast.
     */
    fun reloadActiveProfileInBackground(context: Context, scope: CoroutineScope, label: String) {
        val appContext = context.applicationContext
        scope.launch(Dispatchers.IO) {
            val reloaded = runCatching { ClashCore.reloadActiveConfig(appContext) }.getOrDefault(false)
            if (!reloaded) {
                Log.w("MainAppState", "$label: core reload failed")
                CupertinoToast.show(AppStrings.get("core_reload_failed", appLanguage), isError = true)
            }
        }
    }

    /**
     * Continues an import from a picked file (importBackupFromUri has looked at its header): the
     * file is read, then an encrypted backup waits in the dialogs for its password, and a plain
     * one is imported at once.
     */
    fun showBackupImportDialog(
        uri: Uri,
        needsPassword: Boolean,
        scope: CoroutineScope,
        context: Context,
        lang: String,
        isRunning: Boolean,
        vm: ProxiesViewModel,
    ) {
        val appContext = context.applicationContext
        scope.launch {
            val payload = withContext(Dispatchers.IO) { readBackupPayload(appContext, uri) }
            if (payload == null) {
                CupertinoToast.show(
                    AppStrings.get("settings_backup_failed", lang).replace("{reason}", uri.toString()),
                    isError = true,
                )
            } else if (needsPassword) {
                backupDialogs.importPayload = payload
                backupDialogs.showImportPasswordDialog = true
            } else {
                importBackupAsync(scope, appContext, BackupImportRequest(payload, null, lang, isRunning), this@MainAppState, vm)
            }
        }
    }
}
