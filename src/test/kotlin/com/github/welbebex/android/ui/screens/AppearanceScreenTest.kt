/*
 * Checks the appearance screen's language and font pickers in one pass. The screen takes its texts
 * from LocalAppLanguage, which is fed from a MainAppState's language, so picking Chinese must both
 * save zh and redraw the labels in Chinese. Expected texts come from AppStrings by key rather than
 * as literals, so the assertions follow whatever each language maps those keys to. The font pick
 * is checked in the local variable its callback writes and in the font family SettingsManager
 * saved.
 */
package com.github.welbebex.android.ui.screens

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.github.welbebex.android.data.AppFont
import com.github.welbebex.android.data.SettingsManager
import com.github.welbebex.android.data.ThemeMode
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.BackupDialogState
import com.github.welbebex.android.ui.MainAppState
import com.github.welbebex.android.ui.SubScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppearanceScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun switchingLanguageChangesTheTextsAndFontIsSaved() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Saved before the state is built, so the state, and therefore the screen, starts in
        // English.
        SettingsManager(context).setAppLanguage("en")
        val state = MainAppState(SettingsManager(context), 2, listOf(SubScreen.APPEARANCE), null, null,
            BackupDialogState(), { _, _ -> }, {}, {}, {}, {})
        // A plain variable, not Compose state: the callback writes it and the test reads it, and
        // nothing needs to recompose on it.
        var font = AppFont.NOTO_SANS
        compose.setContent {
            // As the shell does: the state's language is what the screens read their texts in.
            CompositionLocalProvider(LocalAppLanguage provides state.appLanguage) {
                AppearanceScreen(ThemeMode.AUTO, {}, {}, font, { font = it }, state.appLanguage, state::onAppLanguageChange)
            }
        }
        compose.onNodeWithText(AppStrings.get("settings_theme", "en")).assertExists()
        // The Chinese option is found by its English label, because the screen is still in English
        // at this point.
        compose.onNodeWithText(AppStrings.get("language_zh", "en")).performScrollTo().performClick()
        assertEquals("zh", SettingsManager(context).appLanguage)
        compose.onNodeWithText(AppStrings.get("settings_theme", "zh")).assertExists()
        compose.onNodeWithText(AppStrings.get("settings_appearance", "zh")).assertExists()
        // The English theme label is gone, so the screen was redrawn in Chinese rather than
        // showing both.
        compose.onNodeWithText(AppStrings.get("settings_theme", "en")).assertDoesNotExist()

        // After the switch the font option is looked up by its Chinese label.
        compose.onNodeWithText(AppStrings.get("font_system", "zh")).performScrollTo().performClick()
        assertEquals(AppFont.SYSTEM, font)
        // SettingsManager stores the font as AppFont's string value.
        assertEquals(AppFont.SYSTEM.value, SettingsManager(context).fontFamily)
    }
}
