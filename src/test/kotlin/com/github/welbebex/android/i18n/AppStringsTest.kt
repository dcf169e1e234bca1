package com.github.welbebex.android.i18n

import com.github.welbebex.android.ui.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class AppStringsTest {
    @Test
    fun switchesLanguageAndFillsPlaceholder() {
        val en = AppStrings.get("profile_fallback_missing", "en").replace("{name}", "Home")
        val zh = AppStrings["profile_fallback_missing", "zh"].replace("{name}", "Home")
        assertTrue(en.endsWith("Home") && "{name}" !in en)
        assertTrue(zh.endsWith("Home") && "{name}" !in zh)
        assertNotEquals(en, zh)
        assertEquals(AppStrings.zhAll["profile_fallback_missing"], AppStrings.get("profile_fallback_missing", "zh"))
        // SYSTEM follows the device's locale; an unknown key shows itself.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.forLanguageTag("ru-RU"))
            assertEquals(AppStrings.get("cancel", "ru"), AppStrings.get("cancel", AppLanguage.SYSTEM))
        } finally {
            Locale.setDefault(saved)
        }
        assertEquals("no_such_key", AppStrings.get("no_such_key", "en"))
    }
}
