/*
 * Renders the appearance settings as one scrollable column with three option sections: theme, font
 * and language. Each section title is looked up through AppStrings in the given language. Theme
 * and language choices go straight to their callbacks. A font choice is first written to
 * SettingsManager and then reported to the caller. The font section reads its selection from
 * fontState, so the highlighted font changes only when something writes fontState.value.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.bounceOverscroll

@Composable
fun AppearanceSettingsContent(
    bottomInset: Dp,
    language: String,
    themeModes: List<ThemeMode>,
    selectedTheme: ThemeMode,
    onThemeSelected: (ThemeMode) -> Unit,
    fontOptions: List<AppFont>,
    onFontSelected: (AppFont) -> Unit,
    fontState: MutableState<AppFont>,
    settingsManager: SettingsManager,
    languageOptions: List<String>,
    selectedLanguage: String,
    onLanguageSelected: (String) -> Unit,
) {
    // rememberScrollState keeps the scroll position across recompositions. Bottom padding is
    // bottomInset plus 24.dp, so a 48.dp inset gives 72.dp and the last section sits above the
    // inset area.
    Column(
        verticalArrangement = Arrangement.spacedBy(18.dp),
        modifier = Modifier
            .fillMaxSize()
            .bounceOverscroll()
            .verticalScroll(rememberScrollState())
            .padding(top = 12.dp, bottom = bottomInset + 24.dp),
    ) {
        AppearanceOptionSection(
            title = AppStrings.get("settings_theme", language),
            options = themeModes,
            selected = selectedTheme,
            onSelect = onThemeSelected,
        )
        // Stores option.value in settingsManager.fontFamily before calling onFontSelected, so the
        // setting is saved whatever the callback does.
        AppearanceOptionSection(
            title = AppStrings.get("settings_font", language),
            options = fontOptions,
            selected = fontState.value,
            onSelect = { option ->
                settingsManager.fontFamily = option.value
                onFontSelected(option)
            },
        )
        // The title uses the language parameter, while the highlighted option comes from
        // selectedLanguage.
        AppearanceOptionSection(
            title = AppStrings.get("settings_language", language),
            options = languageOptions,
            selected = selectedLanguage,
            onSelect = onLanguageSelected,
        )
    }
}
