/*
 * The app's font choice. [value] is what SettingsManager stores (fontFamily, backup key appFont);
 * [fontFamily] is what the Compose typography uses.
 */
package com.github.welbebex.android.data

import androidx.compose.ui.text.font.FontFamily

enum class AppFont(val value: String, val fontFamily: FontFamily) {
    NOTO_SANS("noto_sans", FontFamily.SansSerif),
    SYSTEM("system", FontFamily.Default),
}
