/*
 * Composes the Settings tab alone, in English and the dark theme, over a MainAppState built from a
 * SettingsManager. Navigation is read back from that state rather than from a rendered sub-screen.
 * One test clicks every cell and checks the SubScreen it sets. The other checks that the script
 * count shown refreshes after a preference write.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.ScriptManager
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.BackupDialogState
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.SettingsTabContent
import com.github.welbebex.android.ui.SubScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val state = MainAppState(SettingsManager(context), 2, emptyList(), null, null,
        BackupDialogState(), { _, _ -> }, {}, {}, {}, {})

    /**
     * LocalAppLanguage is set to en, so strings looked up through AppStrings with "en" match the
     * rendered text.
     */
    private fun showSettings() = compose.setContent {
        CompositionLocalProvider(LocalAppLanguage provides "en") {
            SettingsTabContent(state, rememberScrollState(), ThemeMode.DARK)
        }
    }

    @Test
    fun eachCellOpensItsSubScreen() {
        showSettings()
        // Each pair is a string key, looked up in English to find the cell, and the SubScreen that
        // clicking the cell should set.
        val cells = listOf(
            "settings_core_providers" to SubScreen.CORE,
            "settings_app_routing" to SubScreen.APP_ROUTING,
            "settings_dns_section" to SubScreen.DNS_SETTINGS,
            "settings_profiles_subs_plain" to SubScreen.PROFILES,
            "settings_scripts_center" to SubScreen.SCRIPTS,
            "shortcut_logs" to SubScreen.LOGS,
            "settings_vpn_tunnel" to SubScreen.VPN_TUNNEL,
            "settings_network_share" to SubScreen.NETWORK_SHARE,
            "settings_appearance" to SubScreen.APPEARANCE,
            "settings_about_page" to SubScreen.ABOUT,
        )
        for ((key, screen) in cells) {
            // Cells low in the list may be off screen, so each is scrolled into view before the
            // click.
            compose.onNodeWithText(AppStrings.get(key, "en")).performScrollTo().performClick()
            assertEquals(screen, state.currentSubScreen)
            // Goes back before the next cell, so each assertion sees the screen that one click
            // opened.
            state.navigateBackSubScreen()
        }
        // The values the state and the theme give: fake-IP (on by default), the stack, the theme.
        compose.onNodeWithText("Fake-IP").assertExists()
        compose.onNodeWithText("gVisor").assertExists()
        // Shown because the tab was composed with ThemeMode.DARK.
        compose.onNodeWithText(AppStrings.get("theme_dark_short", "en")).assertExists()
    }

    @Test
    fun scriptCountFollowsAPreferenceChange() {
        showSettings()
        compose.onNodeWithText("0 scripts").assertExists()
        ScriptManager.saveScript(context, null, "Rename", "", "", "http-response", "// code", true)
        // Any preference write makes the screen read the script list again.
        SettingsManager(context).tunStack = "system"
        // Requires exactly one matching node, so the count appears once; the wait covers the
        // reload that the preference write sets off.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("1 scripts").fetchSemanticsNodes().size == 1 }
    }
}
