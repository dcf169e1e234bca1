/*
 * Tests the per-app routing destination with three packages installed into Robolectric's package
 * manager, each under a fixed label that the tests click by text. The destination is composed with
 * a MainAppState that the test also holds. That state's installed-app list fills asynchronously,
 * so awaitApps pumps the main looper until the list arrives, and only then are rows tapped. One
 * test chooses the only-selected mode, picks two apps and starts the VPN, expecting exactly those
 * two packages to be allowed. The other selects all and then inverts, which must leave an empty
 * saved selection.
 */
package com.github.welbebex.android.ui.screens

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.PerAppProxyMode
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.service.VpnState
import com.github.welbebex.android.ui.BackupDialogState
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.NetworkAndTunnelDestinations
import com.github.welbebex.android.ui.SubScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingTunBuilder::class])
class AppRoutingScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The label is non-localized, so the routing list shows exactly this text, and the tests find
     * rows by it.
     */
    private fun install(packageName: String, label: String) {
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
    }

    /**
     * Built once per test instance, outside composition, so the test can read installedApps and
     * selectedPackages directly from the same object the screen updates.
     */
    private val state = MainAppState(SettingsManager(app), 2, listOf(SubScreen.APP_ROUTING), null, null,
        BackupDialogState(), { _, _ -> }, {}, {}, {}, {})

    /**
     * The packages are installed before composing, so the app list the state loads already
     * contains all three.
     */
    private fun showRouting() {
        install("com.example.alpha", "Alpha")
        install("com.example.beta", "Beta")
        install("com.example.gamma", "Gamma")
        compose.setContent {
            // English, so mode names such as Only selected apps match the lookups in the tests.
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                NetworkAndTunnelDestinations(SubScreen.APP_ROUTING, state, VpnState.Status.STOPPED, false, app,
                    rememberCoroutineScope())
            }
        }
    }

    /** Runs the main looper, where MainAppState's own scope takes the loaded list, until it came. */
    private fun awaitApps() {
        val deadline = System.currentTimeMillis() + 10_000
        while (state.installedApps.isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "installed apps not loaded" }
            // The check fails the test after 10 seconds instead of spinning forever. Each pass
            // runs what is queued on the main looper, and the short sleep gives the background
            // load time to post its result.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun whitelistingTwoAppsAllowsExactlyThemThroughTheVpn() {
        showRouting()
        // The mode is chosen first; the app rows are waited for only after it.
        compose.onNodeWithText("Only selected apps").performClick()
        awaitApps()
        for (label in listOf("Alpha", "Beta")) {
            // The list scrolls, so each label is brought into view before it is clicked.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(label))
            compose.onNodeWithText(label).performClick()
        }
        // Choosing Only selected apps was saved as the whitelist mode.
        assertEquals(PerAppProxyMode.WHITELIST, SettingsManager(app).perAppProxyMode)

        VpnStartProbe.startVpn(app)
        // Sorted because only membership matters: Alpha and Beta are allowed, and Gamma, which was
        // not picked, is left out.
        assertEquals(listOf("com.example.alpha", "com.example.beta"), VpnStartProbe.allowedApps.sorted())
    }

    @Test
    fun selectAllThenInvertTogglesTheListedApps() {
        showRouting()
        compose.onNodeWithText("All but selected apps").performClick()
        awaitApps()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Beta"))
        // Beta is selected first, so Select all has to add the other two rather than start from
        // nothing.
        compose.onNodeWithText("Beta").performClick()
        // The icon with this description opens a menu, and the next line clicks the menu item that
        // has the same text.
        compose.onNodeWithContentDescription("Select all").performClick()
        compose.onNodeWithText("Select all").performClick()
        // After Select all the state holds all three packages: Beta plus Alpha and Gamma.
        assertEquals(setOf("com.example.alpha", "com.example.beta", "com.example.gamma"), state.selectedPackages)
        compose.onNodeWithContentDescription("Select all").performClick()
        compose.onNodeWithText("Invert selection").performClick()
        // Inverting a full set of three selects none, and the empty set is what was saved.
        assertEquals(emptySet<String>(), SettingsManager(app).selectedPackages)
    }
}
