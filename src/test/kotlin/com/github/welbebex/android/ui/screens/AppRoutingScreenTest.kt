package com.github.welbebex.android.ui.screens

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.AppInfoManager
import com.github.welbebex.android.data.InstalledApp
import com.github.welbebex.android.data.PerAppProxyMode
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.i18n.LocalAppLanguage
import kotlinx.coroutines.launch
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

    private fun install(packageName: String, label: String) {
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
    }

    private val settings = SettingsManager(app)
    private var mode by mutableStateOf(settings.perAppProxyMode)
    private var selected by mutableStateOf(settings.selectedPackages)
    private var apps by mutableStateOf(emptyList<InstalledApp>())

    private fun showRouting() {
        install("com.example.alpha", "Alpha")
        install("com.example.beta", "Beta")
        install("com.example.gamma", "Gamma")
        compose.setContent {
            val scope = rememberCoroutineScope()
            CompositionLocalProvider(LocalAppLanguage provides "en") {
                // Saving as the shell's MainAppState does (updatePerAppMode, togglePackage, refreshInstalledApps).
                AppRoutingScreen(
                    mode, selected, apps, false, {},
                    onPerAppModeChange = { mode = it; settings.perAppProxyMode = it },
                    onTogglePackage = { pkg ->
                        selected = if (pkg in selected) selected - pkg else selected + pkg
                        settings.selectedPackages = selected
                    },
                    onRefreshApps = { context -> scope.launch { apps = AppInfoManager.getInstalledApps(context) } },
                )
            }
        }
    }

    @Test
    fun whitelistingTwoAppsAllowsExactlyThemThroughTheVpn() {
        showRouting()
        compose.onNodeWithText("Only selected apps").performClick()
        compose.waitUntil(5_000) { apps.isNotEmpty() }
        for (label in listOf("Alpha", "Beta")) {
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(label))
            compose.onNodeWithText(label).performClick()
        }
        assertEquals(PerAppProxyMode.WHITELIST, SettingsManager(app).perAppProxyMode)

        VpnStartProbe.startVpn(app)
        assertEquals(listOf("com.example.alpha", "com.example.beta"), VpnStartProbe.allowedApps.sorted())
    }

    @Test
    fun selectAllThenInvertTogglesTheListedApps() {
        showRouting()
        compose.onNodeWithText("All but selected apps").performClick()
        compose.waitUntil(5_000) { apps.isNotEmpty() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Beta"))
        compose.onNodeWithText("Beta").performClick()
        compose.onNodeWithContentDescription("Select all").performClick()
        compose.onNodeWithText("Select all").performClick()
        assertEquals(setOf("com.example.alpha", "com.example.beta", "com.example.gamma"), selected)
        compose.onNodeWithContentDescription("Select all").performClick()
        compose.onNodeWithText("Invert selection").performClick()
        assertEquals(emptySet<String>(), SettingsManager(app).selectedPackages)
    }
}
