/*
 * The app's start and shell through MainActivity: the dashboard with its bottom bar, the tabs,
 * every sub-screen opened from its entry and closed by system back or the edge swipe, theme and
 * language kept across a restart, and the one-time notification permission request.
 */
package com.github.welbebex.android.ui

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.screens.onScreen
import com.github.welbebex.android.ui.theme.DarkLoonThemeColors
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class MainShellTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun text(key: String, lang: String = "en") = AppStrings.get(key, lang)

    /**
     * A text laid out on screen (not on a pager page out of view) and not behind an open
     * sub-screen (the shell hides what the overlay covers from accessibility).
     */
    private fun visibleText(text: String) =
        hasText(text) and onScreen and !hasAnyAncestor(hidden)

    private val hidden = SemanticsMatcher.keyIsDefined(SemanticsProperties.HideFromAccessibility)

    private fun ComposeTestRule.visible(text: String): SemanticsNodeInteraction =
        onAllNodes(visibleText(text), useUnmergedTree = true).onFirst()

    private fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }

    /**
     * Opens [entry], checks that [title] shows and [baseTitle] is covered, closes it with system
     * back or the edge swipe, and checks [baseTitle] shows again.
     */
    private fun walk(
        scenario: ActivityScenario<MainActivity>,
        entry: SemanticsNodeInteraction,
        title: String,
        baseTitle: String,
        edgeSwipe: Boolean,
        inside: () -> Unit = {},
    ) {
        // Entries in a scrolling list are brought into view first; nav bar actions need not be.
        runCatching { entry.performScrollTo() }
        entry.performClick()
        compose.waitForIdle()
        compose.visible(title).assertExists("sub-screen '$title'")
        compose.visible(baseTitle).assertDoesNotExist()
        inside()
        if (edgeSwipe) {
            edgeSwipeBack()
        } else {
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
        compose.waitForIdle()
        compose.visible(baseTitle).assertExists("back from '$title'")
    }

    /**
     * Swipes from the leading edge. A drag that starts on a clickable row belongs to the row (it
     * takes the down), so the swipe starts at a height where nothing clickable touches the edge.
     */
    private fun edgeSwipeBack() {
        val taken = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.OnClick) and !hasAnyAncestor(hidden), true)
            .fetchSemanticsNodes().map { it.boundsInRoot }.filter { it.left < 10f }
        compose.onRoot().performTouchInput {
            val y = (2..18).map { height * it / 20f }.first { y -> taken.none { y in it.top..it.bottom } }
            swipe(Offset(left + 2f, y), Offset(right - 10f, y))
        }
    }

    private fun walk(scenario: ActivityScenario<MainActivity>, entryKey: String, titleKey: String, baseTitle: String, edgeSwipe: Boolean) =
        walk(scenario, compose.visible(text(entryKey)), text(titleKey), baseTitle, edgeSwipe)

    @Test
    fun startTabsAndEverySubScreenOpenAndClose() {
        val profile = File(context.cacheDir, "home.yaml").apply { writeText("proxies: []\nrules:\n  - MATCH,DIRECT") }
        ConfigManager.importProfileFromUri(context, Uri.fromFile(profile)).getOrThrow()
        // The profile cache is static and outlives a test's files; it is rebuilt from this test's.
        ConfigManager.getProfiles(context, forceReload = true)
        // So are the core's logs: rows left by other tests' cores would fill the Logs screen's edge.
        LogRepository.clear()
        launch().use { scenario ->
            // The dashboard with the bottom bar, and the sub-screens its shortcuts open; DNS
            // settings is a child of the DNS screen.
            val tabBar = text("nav_dashboard")
            compose.visible(text("shortcut_logs")).assertExists()
            walk(scenario, "requests_screen_title", "requests_screen_title", tabBar, edgeSwipe = false)
            walk(scenario, "rules_screen_title", "rules_screen_title", tabBar, edgeSwipe = true)
            walk(scenario, compose.visible(text("dns_screen_title")), text("dns_screen_title"), tabBar, edgeSwipe = false) {
                walk(scenario, "settings", "dns_settings_title", text("dns_screen_title"), edgeSwipe = true)
            }

            compose.visible(text("nav_proxies")).performClick()
            compose.waitForIdle()
            compose.visible(text("proxies_empty_list_mode")).assertExists()
            compose.visible(text("shortcut_logs")).assertIsNotDisplayed()

            compose.visible(text("nav_settings")).performClick()
            compose.waitForIdle()
            listOf(
                "settings_scripts_center" to "scripts_title",
                "settings_profiles_subs_plain" to "settings_profiles_subs_plain",
                "settings_app_routing" to "settings_app_routing",
                "shortcut_logs" to "logs_screen_title",
                "settings_dns_section" to "dns_settings_title",
                "settings_core_providers" to "settings_core_providers",
                "settings_vpn_tunnel" to "settings_vpn_tunnel",
                "settings_network_share" to "settings_network_share",
                "settings_appearance" to "settings_appearance",
                "settings_about_page" to "settings_about_page",
            ).forEachIndexed { index, (entry, title) ->
                walk(scenario, entry, title, tabBar, edgeSwipe = index % 2 == 1)
            }
            // The QR scanner opens from the profiles screen's add sheet, the override from a
            // profile's action sheet; both return to the profiles screen.
            val profilesTitle = text("settings_profiles_subs_plain")
            walk(scenario, compose.visible(profilesTitle), profilesTitle, tabBar, false) {
                compose.onNodeWithContentDescription(text("action_add")).performClick()
                walk(scenario, compose.visible(text("qr_scan_title")), text("qr_scan_title"), profilesTitle, false)
                // The list is read on IO; the looper is idled until the imported profile shows.
                repeat(50) { if (compose.onAllNodes(visibleText("home"), true).fetchSemanticsNodes().isEmpty()) Thread.sleep(100) }
                compose.visible("home").performTouchInput { longClick() }
                walk(scenario, compose.visible(text("profile_override_title")), text("profile_override_title"), profilesTitle, true)
            }
        }
    }

    /**
     * Buttons whose only art is a placeholder shape say what they do: the nav bar's back button
     * and the profiles screen's add button are found and used by their words.
     */
    @Test
    fun iconOnlyButtonsShowTheirWordAndWorkByIt() {
        launch().use {
            compose.visible(text("nav_settings")).performClick()
            compose.visible(text("settings_appearance")).performScrollTo().performClick()
            compose.waitForIdle()
            compose.visible(text("settings_network_share")).assertDoesNotExist()
            compose.visible(text("back")).performClick()
            compose.waitForIdle()
            compose.visible(text("settings_network_share")).assertExists()
            compose.visible(text("back")).assertDoesNotExist()

            compose.visible(text("settings_profiles_subs_plain")).performScrollTo().performClick()
            compose.waitForIdle()
            compose.visible(text("action_add")).performClick()
            compose.waitForIdle()
            compose.visible(text("profiles_add_url")).assertExists()
        }
    }

    @Test
    fun themeAndLanguageSurviveARestartAndNotificationsAreAskedOnce() {
        launch().use { scenario ->
            scenario.onActivity {
                assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission?.requestedPermissions?.single())
            }
            compose.visible(text("nav_settings")).performClick()
            compose.visible(text("settings_appearance")).performScrollTo().performClick()
            compose.visible(text("theme_dark_short")).performClick()
            compose.visible(text("language_zh")).performScrollTo().performClick()
            compose.waitForIdle()
        }
        assertTrue(SettingsManager(context).prefs.getBoolean("notification_permission_requested", false))
        launch().use { scenario ->
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
            compose.visible(text("nav_settings", "zh")).performClick()
            compose.waitForIdle()
            // The settings tab shows the theme the activity started with, in the saved language,
            // and draws in that theme's palette.
            val layouts = mutableListOf<TextLayoutResult>()
            compose.visible(text("theme_dark_short", "zh")).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            assertEquals(DarkLoonThemeColors.textSecondary, layouts.single().layoutInput.style.color)
        }
    }
}
