/*
 * Hosts the app's Compose UI and connects it to Android permission flows and the VPN service.
 * onCreate creates SettingsManager, syncs the locale and may ask once for notification permission.
 * It then builds a theme from remembered theme, font and language state and passes AppShell
 * callbacks that update or persist that state. VPN start requests go through VpnService.prepare
 * and vpnPermissionLauncher. onStart and onStop keep WelbebexVpnService.startedUiCount in step with
 * this activity being visible, and refresh the system proxy on each foreground entry.
 */
package com.github.welbebex.android.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.core.bridge.Bridge
import com.github.welbebex.android.core.ClashCore
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.LogRepository
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.service.WelbebexVpnService
import com.github.welbebex.android.ui.components.CupertinoToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate. The launcher callbacks check isInitialized and fall back to "SYSTEM"
     * for the language, so a result delivered before assignment does not hit an uninitialized
     * property.
     */
    lateinit var settingsManager: SettingsManager

    /** VPN 权限请求 Launcher — 用户同意后启动 VPN 服务 */
    val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                WelbebexVpnService.start(this)
            } else {
                CupertinoToast.show(
                    message =
                        AppStrings.get(
                            "vpn_permission_required",
                            if (::settingsManager.isInitialized) settingsManager.appLanguage else AppLanguage.SYSTEM
                        ),
                    isError = true
                )
            }
        }

    /**
     * Reports the result of the one-time POST_NOTIFICATIONS request as a toast. runCatching
     * discards any exception thrown while building or showing it, so nothing propagates out of the
     * result callback.
     */
    val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            runCatching {
                CupertinoToast.show(
                    message =
                        AppStrings.get(
                            if (granted) {
                                "notification_permission_granted"
                            } else {
                                "notification_permission_denied"
                            },
                            if (::settingsManager.isInitialized) settingsManager.appLanguage else AppLanguage.SYSTEM
                        ),
                    isError = !granted
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate. The status bar gets fully transparent scrims, while the
        // navigation bar keeps a translucent white scrim in light mode and a translucent dark grey
        // one in dark mode.
        enableEdgeToEdge(
            statusBarStyle =
                SystemBarStyle.auto(
                    lightScrim = android.graphics.Color.TRANSPARENT,
                    darkScrim = android.graphics.Color.TRANSPARENT
                ),
            navigationBarStyle =
                SystemBarStyle.auto(
                    lightScrim = android.graphics.Color.argb(0xE6, 0xFF, 0xFF, 0xFF),
                    darkScrim = android.graphics.Color.argb(0x80, 0x1B, 0x1B, 0x1B)
                )
        )
        super.onCreate(savedInstanceState)
        settingsManager = SettingsManager(this)
        // 启动时同步应用语言
        syncAppLocaleWithSystem(this, settingsManager.appLanguage)

        // 首次启动时请求通知权限（Android 13+）
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val prefs = getSharedPreferences(SettingsManager.PREFS_NAME, MODE_PRIVATE)
            val requested = prefs.getBoolean("notification_permission_requested", false)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED &&
                !requested
            ) {
                // The flag is written before launching, so the prompt appears at most once while
                // this preference is kept, even if the user dismisses it or the activity is
                // recreated mid-dialog. A later denial is never asked again here.
                prefs.edit().putBoolean("notification_permission_requested", true).apply()
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        setContent {
            // Theme and font start from the saved choices (theme_mode, app_font), so they survive
            // a restart. isDark is true for DARK, and for AUTO when the system is in dark mode;
            // every other mode gets the light palette.
            var currentTheme by remember {
                mutableStateOf(settingsManager.themeMode)
            }
            var currentFont by remember {
                mutableStateOf(AppFont.entries.firstOrNull { it.value == settingsManager.fontFamily } ?: AppFont.NOTO_SANS)
            }
            val isDark =
                when (currentTheme) {
                    ThemeMode.DARK -> true
                    ThemeMode.AUTO -> isSystemInDarkTheme()
                    else -> false
                }

            val mimoColors = if (isDark) MimoColors.dark() else MimoColors.light()
            // Only primary, onPrimary, error and onError come from MimoColors. Every other slot
            // keeps the Material default for the chosen light or dark scheme.
            val colorScheme =
                if (isDark) {
                    darkColorScheme(
                        primary = mimoColors.primary,
                        onPrimary = mimoColors.onPrimary,
                        error = mimoColors.danger,
                        onError = mimoColors.onPrimary
                    )
                } else {
                    lightColorScheme(
                        primary = mimoColors.primary,
                        onPrimary = mimoColors.onPrimary,
                        error = mimoColors.danger,
                        onError = mimoColors.onPrimary
                    )
                }

            val baseFontFamily = currentFont.fontFamily
            // Read before the MaterialTheme below is entered, so this is the surrounding default
            // typography. Each of the fifteen styles is copied with only its font family replaced,
            // keeping sizes and weights.
            val base = MaterialTheme.typography
            val typography =
                Typography(
                    displayLarge = base.displayLarge.copy(fontFamily = baseFontFamily),
                    displayMedium = base.displayMedium.copy(fontFamily = baseFontFamily),
                    displaySmall = base.displaySmall.copy(fontFamily = baseFontFamily),
                    headlineLarge = base.headlineLarge.copy(fontFamily = baseFontFamily),
                    headlineMedium = base.headlineMedium.copy(fontFamily = baseFontFamily),
                    headlineSmall = base.headlineSmall.copy(fontFamily = baseFontFamily),
                    titleLarge = base.titleLarge.copy(fontFamily = baseFontFamily),
                    titleMedium = base.titleMedium.copy(fontFamily = baseFontFamily),
                    titleSmall = base.titleSmall.copy(fontFamily = baseFontFamily),
                    bodyLarge = base.bodyLarge.copy(fontFamily = baseFontFamily),
                    bodyMedium = base.bodyMedium.copy(fontFamily = baseFontFamily),
                    bodySmall = base.bodySmall.copy(fontFamily = baseFontFamily),
                    labelLarge = base.labelLarge.copy(fontFamily = baseFontFamily),
                    labelMedium = base.labelMedium.copy(fontFamily = baseFontFamily),
                    labelSmall = base.labelSmall.copy(fontFamily = baseFontFamily)
                )

            // 全局状态（提升到 setContent，避免 AppShell recomposition 重置）
            var deepLinkManager by remember { mutableStateOf<com.github.welbebex.android.data.DeepLinkManager?>(null) }
            var configFileManager by remember {
                mutableStateOf<com.github.welbebex.android.data.ConfigFileManager?>(null)
            }
            var presetRulesManager by remember {
                mutableStateOf<com.github.welbebex.android.data.PresetRulesManager?>(null)
            }
            // An empty stored language is mapped to AppLanguage.SYSTEM, and onLanguageChanged
            // applies the same mapping, so AppShell never receives an empty string.
            var currentLanguage by remember {
                mutableStateOf(settingsManager.appLanguage.ifEmpty { AppLanguage.SYSTEM })
            }

            CompositionLocalProvider(
                LocalThemeMode provides currentTheme,
                LocalAppFont provides currentFont
            ) {
                MaterialTheme(
                    colorScheme = colorScheme,
                    typography = typography
                ) {
                    // AppShell reports changes back to this activity through these callbacks.
                    // onThemeChanged saves the mode's enum name under "theme_mode" and then
                    // updates state. onFontChanged saves through setAppFont. onLanguageChanged
                    // only updates state. Each state write recomposes this block with the new
                    // theme, font or language.
                    AppShell(
                        settingsManager = settingsManager,
                        deepLinkManager = deepLinkManager,
                        configFileManager = configFileManager,
                        presetRulesManager = presetRulesManager,
                        language = currentLanguage,
                        themeMode = currentTheme,
                        appFont = currentFont,
                        onVpnPermissionRequired = {
                            val intent = VpnService.prepare(this@MainActivity)
                            if (intent != null) {
                                // VpnService.prepare returns an intent only when VPN consent has
                                // not yet been granted. A null result means consent already
                                // exists, so the service starts directly.
                                vpnPermissionLauncher.launch(intent)
                            } else {
                                // 已经有权限，直接启动
                                WelbebexVpnService.start(this@MainActivity)
                            }
                        },
                        onToastWarning = { message ->
                            CupertinoToast.show(
                                message = message,
                                isError = true
                            )
                        },
                        onThemeChanged = { mode ->
                            settingsManager.prefs.edit().putString("theme_mode", mode.name).apply()
                            currentTheme = mode
                        },
                        onLanguageChanged = { lang ->
                            currentLanguage = lang.ifEmpty { AppLanguage.SYSTEM }
                        },
                        onFontChanged = { font ->
                            settingsManager.setAppFont(font)
                            currentFont = font
                        }
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        WelbebexVpnService.startedUiCount.incrementAndGet()
        // Coming to the foreground with the screen on: logs stop counting as screen-off and a
        // loaded core is told to resume its periodic work.
        val isInteractive = (getSystemService(POWER_SERVICE) as? PowerManager)?.isInteractive != false
        LogRepository.isScreenOff = !isInteractive
        if (isInteractive && ClashCore.initialized) {
            runCatching { Bridge.nativeSuspend(false) }
        }
        // 前台时刷新系统代理设置
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher inside lifecycleScope, so the refresh is cancelled if the
            // activity is destroyed before it finishes.
            WelbebexVpnService.refreshSystemProxy()
        }
    }

    override fun onStop() {
        // The decrement is clamped at zero: a count of 0 stays 0 instead of becoming -1, so an
        // unmatched onStop cannot push the counter negative.
        WelbebexVpnService.startedUiCount.updateAndGet { (it - 1).coerceAtLeast(0) }
        super.onStop()
    }
}
