/*
 * Appearance: theme, font and language, each a list of options with a check mark on the current
 * one (AppearanceSettingsContent). A choice goes to its callback, which applies it to the running
 * activity; the font is also saved here, as AppearanceSettingsContent does.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.AppLanguage
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.components.CupertinoIndentedDivider
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.LoonBg

/**
 * Theme and language go straight to their callbacks. A font choice first updates a local state and
 * then calls onFontChange. Both the state and a SettingsManager are passed on to
 * AppearanceSettingsContent, which lays out the three option groups.
 */
@Composable
fun AppearanceScreen(
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    onBack: () -> Unit,
    appFont: AppFont,
    onFontChange: (AppFont) -> Unit,
    language: String,
    onLanguageChange: (String) -> Unit,
) {
    val lang = LocalAppLanguage.current
    val context = LocalContext.current
    // Created once for this screen's composition, since remember has no keys, and reused across
    // recompositions rather than rebuilt on each one.
    val settingsManager = remember { SettingsManager(context) }
    // Keyed on appFont: when the caller passes a different font, a fresh state starts from it.
    // Between such changes, a tap writes fontState before onFontChange runs, so the local value
    // already holds the tap before the caller's new font comes back.
    val fontState = remember(appFont) { mutableStateOf(appFont) }
    Column(Modifier.fillMaxSize().background(LoonBg)) {
        CupertinoNavBar(title = AppStrings.get("settings_appearance", lang), showBack = true, onBack = onBack)
        AppearanceSettingsContent(
            bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
            language = lang,
            themeModes = ThemeMode.entries,
            selectedTheme = themeMode,
            onThemeSelected = onThemeChange,
            fontOptions = AppFont.entries,
            onFontSelected = { font ->
                fontState.value = font
                onFontChange(font)
            },
            fontState = fontState,
            settingsManager = settingsManager,
            languageOptions = listOf(AppLanguage.SYSTEM, "en", "zh", "ru"),
            selectedLanguage = language,
            onLanguageSelected = onLanguageChange,
        )
    }
}

/** One titled group of options; the selected one carries a check mark. */
@Composable
fun <T> AppearanceOptionSection(title: String, options: List<T>, selected: T, onSelect: (T) -> Unit) {
    val lang = LocalAppLanguage.current
    CupertinoGroupedSection(title = title) {
        options.forEachIndexed { index, option ->
            if (index > 0) CupertinoIndentedDivider(16.dp)
            // The check mark uses ==, so string codes match by value, not identity. Tapping the
            // option that is already selected still calls onSelect.
            CupertinoCell(
                title = appearanceOptionLabel(option, lang),
                showChevron = false,
                trailing = if (option == selected) {
                    { Icon(painterResource(R.drawable.ic_ms_check), null, tint = IosBlue, modifier = Modifier.size(20.dp)) }
                } else null,
                onClick = { onSelect(option) },
            )
        }
    }
}

/** Theme modes, fonts and language codes each have their own text. */
private fun appearanceOptionLabel(option: Any?, lang: String): String = when (option) {
    // Theme modes are matched by exact value first. Any AppFont uses "font_" plus its value.
    // Everything else, including the language codes and AppLanguage.SYSTEM, falls to "language_"
    // plus the lowercased toString(); for example "ZH" becomes "language_zh".
    ThemeMode.AUTO -> AppStrings.get("theme_system", lang)
    ThemeMode.LIGHT -> AppStrings.get("theme_light_short", lang)
    ThemeMode.DARK -> AppStrings.get("theme_dark_short", lang)
    is AppFont -> AppStrings.get("font_${option.value}", lang)
    else -> AppStrings.get("language_${option.toString().lowercase()}", lang)
}
