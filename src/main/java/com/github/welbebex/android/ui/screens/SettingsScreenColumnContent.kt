/*
 * Builds the scrollable settings column, stacking the core, network and general sections with 20
 * dp spacers inside a Column. The six core callbacks are bundled into a SettingsCoreCallbacks
 * that SettingsCoreSection receives. The script count
 * and update info are read from snapshot states during composition. The titles, mode and other
 * callbacks pass straight to their sections.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.data.UpdateChecker.UpdateInfo
import com.github.welbebex.android.ui.components.bounceOverscroll

@Composable
fun SettingsScreenColumnContent(scrollState: androidx.compose.foundation.ScrollState, topPadding: kotlin.Float, lang: String, fakeIpEnabled: Boolean, onOpenCore: () -> kotlin.Unit, onOpenAppRouting: () -> kotlin.Unit, onOpenDnsSettings: () -> kotlin.Unit, onOpenProfiles: () -> kotlin.Unit, onOpenScripts: () -> kotlin.Unit, onOpenLogs: () -> kotlin.Unit, tunStack: String, onOpenVpnTunnel: () -> kotlin.Unit, onOpenNetworkShare: () -> kotlin.Unit, mode: com.github.welbebex.android.data.ThemeMode, versionLabel: String, onOpenAppearance: () -> kotlin.Unit, onOpenAbout: () -> kotlin.Unit, scriptsState: androidx.compose.runtime.MutableState<List<String>>, updateInfoState: androidx.compose.runtime.MutableState<com.github.welbebex.android.data.UpdateChecker.UpdateInfo?>) {
    // Bottom padding grows with topPadding, so a topPadding of 24 leaves 144 dp beneath
    // the last section.
    val modifier = Modifier.fillMaxSize().bounceOverscroll().verticalScroll(scrollState)
        .padding(bottom = (120f + topPadding).dp)
    Column(modifier) {
        // Reading both snapshot states here ties recomposition of this column to changes in
        // the script list and the update info.
        val scriptCount = scriptsState.value.size
        // The six callbacks are passed by position, so their order decides which core cell
        // each one serves.
        val coreCallbacks = SettingsCoreCallbacks(onOpenCore, onOpenAppRouting, onOpenDnsSettings, onOpenProfiles, onOpenScripts, onOpenLogs)
        SettingsCoreSection(lang, fakeIpEnabled, scriptCount, coreCallbacks)
        Spacer(Modifier.height(20.dp))
        SettingsNetworkSection(lang, tunStack, onOpenVpnTunnel, onOpenNetworkShare)
        Spacer(Modifier.height(20.dp))
        val updateInfo = updateInfoState.value
        SettingsGeneralSection(lang, mode, versionLabel, updateInfo, onOpenAppearance, onOpenAbout)
    }
}
