package com.github.welbebex.android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import com.github.welbebex.android.data.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LoonThemeProviderTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun darkModeGivesTheDarkPaletteAndAutoFollowsTheSystem() {
        var dark: LoonThemeColors? = null
        var background = Color.Unspecified
        var auto: LoonThemeColors? = null
        compose.setContent {
            LoonThemeProvider(ThemeMode.DARK) {
                dark = LocalLoonColors.current
                background = LoonBg
            }
            LoonThemeProvider(ThemeMode.AUTO) { auto = LocalLoonColors.current }
        }
        compose.waitForIdle()
        assertTrue(dark!!.isDark)
        assertEquals(Color(0xFF000000), background)
        assertEquals(Color(0xFFFFFFFF), dark!!.textPrimary)
        // Robolectric's default configuration is not night mode.
        assertEquals(LightLoonThemeColors, auto)
    }

    @Test
    @Config(qualifiers = "night")
    fun autoFollowsASystemInNightMode() {
        var auto: LoonThemeColors? = null
        compose.setContent { LoonThemeProvider(ThemeMode.AUTO) { auto = LocalLoonColors.current } }
        compose.waitForIdle()
        assertEquals(DarkLoonThemeColors, auto)
    }
}
