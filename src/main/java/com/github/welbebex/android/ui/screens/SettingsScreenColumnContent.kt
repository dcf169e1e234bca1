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
fun SettingsScreenColumnContent(scrollState: androidx.compose.foundation.ScrollState, topPadding: kotlin.Float, title: String, flag: Boolean, yamlFn1: () -> kotlin.Unit, yamlFn2: () -> kotlin.Unit, yamlFn3: () -> kotlin.Unit, yamlFn4: () -> kotlin.Unit, yamlFn5: () -> kotlin.Unit, yamlFn6: () -> kotlin.Unit, networkTitle: String, networkFn1: () -> kotlin.Unit, networkFn2: () -> kotlin.Unit, mode: com.github.welbebex.android.data.ThemeMode, versionLabel: String, generalFn1: () -> kotlin.Unit, generalFn2: () -> kotlin.Unit, scriptsState: androidx.compose.runtime.MutableState<List<String>>, updateInfoState: androidx.compose.runtime.MutableState<com.github.welbebex.android.data.UpdateChecker.UpdateInfo?>) {
    // Bottom padding grows with topPadding, so a topPadding of 24 leaves 144 dp beneath
    // the last section.
    val modifier = Modifier.fillMaxSize().bounceOverscroll().verticalScroll(scrollState)
        .padding(bottom = (120f + topPadding).dp)
    Column(modifier) {
        // Reading both snapshot states here ties recomposition of this column to changes in
        // the script list and the update info.
        val size = scriptsState.value.size
        // The six callbacks are passed by position, so their order decides which core cell
        // each one serves.
        val yaml = SettingsCoreCallbacks(yamlFn1, yamlFn2, yamlFn3, yamlFn4, yamlFn5, yamlFn6)
        SettingsCoreSection(title, flag, size, yaml)
        Spacer(Modifier.height(20.dp))
        SettingsNetworkSection(title, networkTitle, networkFn1, networkFn2)
        Spacer(Modifier.height(20.dp))
        val value = updateInfoState.value
        SettingsGeneralSection(title, mode, versionLabel, value, generalFn1, generalFn2)
    }
}
