/*
 * The Settings tab: a large title over the scrollable settings column (SettingsScreenColumnContent)
 * with its three grouped sections, core, network and general. Each cell opens its sub-screen
 * through the matching callback. The tun stack, fake-IP flag and theme come from the caller; the
 * script count and the update badge are read here. The script list is read again whenever a
 * preference changes (PrefsChangeCounter), whenever the screen comes back to the foreground and
 * whenever the tab is uncovered again (scripts are added and deleted on a sub-screen above it),
 * and both watchers are removed by SettingsPrefsDisposable when the tab leaves the composition.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.github.welbebex.android.R
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.UpdateChecker
import com.github.welbebex.android.data.loadScripts
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGreen
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonRed

@Composable
fun SettingsScreen(
    scrollState: ScrollState,
    tunStack: String,
    fakeIpEnabled: Boolean,
    themeMode: ThemeMode,
    onOpenScripts: () -> Unit,
    onOpenProfiles: () -> Unit,
    onOpenAppRouting: () -> Unit,
    onOpenLogs: () -> Unit,
    onOpenAppearance: () -> Unit,
    onOpenDnsSettings: () -> Unit,
    onOpenCore: () -> Unit,
    onOpenVpnTunnel: () -> Unit,
    onOpenNetworkShare: () -> Unit,
    onOpenAbout: () -> Unit,
    /** False while a sub-screen covers the tab; the script count is read again as it turns true. */
    uncovered: Boolean = true,
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val refreshTick = remember { mutableIntStateOf(0) }
    val scriptsState = remember { mutableStateOf(emptyList<String>()) }
    val updateInfoState = remember { mutableStateOf<UpdateChecker.UpdateInfo?>(null) }
    val versionLabel = remember { UpdateChecker.installedVersion(context) }
    DisposableEffect(lifecycleOwner) {
        val prefs = SettingsManager(context).prefs
        val prefsListener = PrefsChangeCounter(refreshTick)
        // Coming back from another app (where scripts may have been imported) counts as a change.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshTick.intValue += 1
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        SettingsPrefsDisposable(lifecycleOwner, observer, prefs, prefsListener)
    }
    LaunchedEffect(refreshTick.intValue, uncovered) {
        scriptsState.value = loadScripts(context).map { it.id }
    }
    // Only a release newer than the installed one puts the badge on the About cell.
    LaunchedEffect(Unit) {
        UpdateChecker.availableUpdate.collect { info -> updateInfoState.value = info?.takeIf { it.isNewer } }
    }
    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding().value
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(title = AppStrings.get("settings", lang), largeTitle = true)
        SettingsScreenColumnContent(
            scrollState, topPadding, lang, fakeIpEnabled,
            onOpenCore, onOpenAppRouting, onOpenDnsSettings, onOpenProfiles, onOpenScripts, onOpenLogs,
            tunStack, onOpenVpnTunnel, onOpenNetworkShare,
            themeMode, versionLabel, onOpenAppearance, onOpenAbout,
            scriptsState, updateInfoState,
        )
    }
}

/** The core section: providers, app routing, DNS, profiles, scripts ([count]) and logs. */
@Composable
fun SettingsCoreSection(lang: String, fakeIp: Boolean, count: Int, callbacks: SettingsCoreCallbacks) {
    CupertinoGroupedSection {
        SettingsCoreCells(lang, callbacks, fakeIp, count)
    }
}

/** The network section: the VPN tunnel options, showing the stack, and LAN sharing. */
@Composable
fun SettingsNetworkSection(lang: String, tunStack: String, onOpenVpnTunnel: () -> Unit, onOpenNetworkShare: () -> Unit) {
    CupertinoGroupedSection {
        CupertinoCell(title = AppStrings.get("settings_vpn_tunnel", lang), icon = R.drawable.ic_vpn_key, iconTint = IosBlue,
            value = if (tunStack.equals("gvisor", ignoreCase = true)) "gVisor" else tunStack.replaceFirstChar { it.uppercase() }, onClick = onOpenVpnTunnel)
        CupertinoIndentedDivider()
        CupertinoCell(title = AppStrings.get("settings_network_share", lang), icon = R.drawable.ic_ms_lock,
            iconTint = IosGreen, onClick = onOpenNetworkShare)
    }
}

/** The general section: appearance (showing [mode]) and about (version or available update). */
@Composable
fun SettingsGeneralSection(
    lang: String,
    mode: ThemeMode,
    versionLabel: String,
    updateInfo: UpdateChecker.UpdateInfo?,
    onOpenAppearance: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    CupertinoGroupedSection {
        SettingsSectionContent(lang, mode, onOpenAppearance, updateInfo, versionLabel, onOpenAbout).Content()
    }
}

/** The red dot that marks the About cell while a newer release is known. */
val updateAvailableIndicator: @Composable () -> Unit = {
    Box(Modifier.size(8.dp).background(LoonRed, CircleShape))
}
