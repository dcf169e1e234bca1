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
    private val opened = mutableListOf<String>()

    private fun showSettings() = compose.setContent {
        CompositionLocalProvider(LocalAppLanguage provides "en") {
            SettingsScreen(
                rememberScrollState(), "gvisor", true, ThemeMode.DARK,
                onOpenScripts = { opened += "scripts" },
                onOpenProfiles = { opened += "profiles" },
                onOpenAppRouting = { opened += "appRouting" },
                onOpenLogs = { opened += "logs" },
                onOpenAppearance = { opened += "appearance" },
                onOpenDnsSettings = { opened += "dnsSettings" },
                onOpenCore = { opened += "core" },
                onOpenVpnTunnel = { opened += "vpnTunnel" },
                onOpenNetworkShare = { opened += "networkShare" },
                onOpenAbout = { opened += "about" },
            )
        }
    }

    @Test
    fun eachCellOpensItsSubScreen() {
        showSettings()
        val cells = listOf(
            "settings_core_providers" to "core",
            "settings_app_routing" to "appRouting",
            "settings_dns_section" to "dnsSettings",
            "settings_profiles_subs_plain" to "profiles",
            "settings_scripts_center" to "scripts",
            "shortcut_logs" to "logs",
            "settings_vpn_tunnel" to "vpnTunnel",
            "settings_network_share" to "networkShare",
            "settings_appearance" to "appearance",
            "settings_about_page" to "about",
        )
        for ((key, _) in cells) {
            compose.onNodeWithText(AppStrings.get(key, "en")).performScrollTo().performClick()
        }
        assertEquals(cells.map { it.second }, opened)
        // The values given to the screen: fake-IP, stack and theme.
        compose.onNodeWithText("Fake-IP").assertExists()
        compose.onNodeWithText("gVisor").assertExists()
        compose.onNodeWithText(AppStrings.get("theme_dark_short", "en")).assertExists()
    }

    @Test
    fun scriptCountFollowsAPreferenceChange() {
        showSettings()
        compose.onNodeWithText("0 scripts").assertExists()
        ScriptManager.saveScript(context, null, "Rename", "", "", "http-response", "// code", true)
        // Any preference write makes the screen read the script list again.
        SettingsManager(context).tunStack = "mips"
        compose.waitUntil(5_000) { compose.onAllNodesWithText("1 scripts").fetchSemanticsNodes().size == 1 }
    }
}
