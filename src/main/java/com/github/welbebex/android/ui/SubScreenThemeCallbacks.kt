/*
 * Pairs the current theme mode and font with callbacks that report a new choice or request a
 * profile file pick, passed as one value.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.ThemeMode

data class SubScreenThemeCallbacks(
    val currentThemeMode: ThemeMode,
    val currentAppFont: AppFont,
    val onThemeModeChanged: (ThemeMode) -> Unit,
    val onAppFontChanged: (AppFont) -> Unit,
    val onPickProfileFile: () -> Unit
)
