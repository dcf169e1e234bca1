/*
 * The join between MainActivity and the shell: MainActivity hands its UI to AppShell, which
 * supplies the Loon theme (inside the activity's MaterialTheme) and calls MainAppScreen with the
 * VPN toggle, the theme and font and their setters. The deep-link, config-file and preset-rules
 * managers, the language and its callback, and the warning toast are passed by the activity but
 * not used by the shell: the language lives in MainAppState, which reads and saves it itself.
 */
package com.github.welbebex.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.ConfigFileManager
import com.github.welbebex.android.data.DeepLinkManager
import com.github.welbebex.android.data.PresetRulesManager
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.theme.LoonThemeProvider

@Composable
fun AppShell(
    settingsManager: SettingsManager,
    deepLinkManager: DeepLinkManager?,
    configFileManager: ConfigFileManager?,
    presetRulesManager: PresetRulesManager?,
    language: String,
    themeMode: ThemeMode,
    appFont: AppFont,
    onVpnPermissionRequired: () -> Unit,
    onToastWarning: (String) -> Unit,
    onThemeChanged: (ThemeMode) -> Unit,
    onLanguageChanged: (String) -> Unit,
    onFontChanged: (AppFont) -> Unit,
) {
    val context = LocalContext.current
    LoonThemeProvider(themeMode) {
        MainAppScreen(
            settingsManager,
            {
                // The dashboard's switch: a running or starting VPN stops; otherwise the start
                // goes through the activity's consent check (VpnService.prepare).
                val status = WelbebexVpnService.vpnState.value.status
                if (status == VpnState.Status.RUNNING || status == VpnState.Status.STARTING) {
                    WelbebexVpnService.stop(context)
                } else {
                    onVpnPermissionRequired()
                }
            },
            themeMode,
            appFont,
            onThemeChanged,
            onFontChanged,
        )
    }
}
