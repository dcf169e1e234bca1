/*
 * The user's appearance choices as composition locals. MainActivity provides both around the app's
 * MaterialTheme; the theme provider reads LocalThemeMode's value through its parameter, and the
 * typography functions read LocalAppFont for their font family.
 */
package com.github.welbebex.android.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.ThemeMode

/** The theme mode the user picked; AUTO (follow the system) where nothing provides one. */
val LocalThemeMode = staticCompositionLocalOf { ThemeMode.AUTO }

/** The font the user picked; the typography set (ui.theme.base and its named styles) uses it. */
val LocalAppFont = staticCompositionLocalOf { AppFont.NOTO_SANS }
