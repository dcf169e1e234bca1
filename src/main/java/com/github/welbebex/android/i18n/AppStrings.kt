/*
 * The app's string table: every text the UI, the service and the notifications show, in English,
 * Simplified Chinese and Russian. Callers look a text up with AppStrings.get(key, language) (or
 * AppStrings[key, language]) and fill "{name}"-style placeholders themselves with String.replace.
 * The language is the app setting: "en", "zh" or "ru", while "SYSTEM" (and "auto", which the
 * notification uses when the setting can't be read) follow the device's locale.
 *
 * The table below is sorted by key, one key per line with its three texts, so that keys added in
 * parallel land on different lines.
 */
package com.github.welbebex.android.i18n

import java.util.Locale

object AppStrings {
    /** Key -> texts in the order English, Chinese, Russian. */
    private val table: Map<String, Array<String>> = linkedMapOf(
        "action_ok" to arrayOf("OK", "确定", "ОК"),
        "cancel" to arrayOf("Cancel", "取消", "Отмена"),
        "profile_fallback_missing" to arrayOf("Selected profile not found, using {name}", "未找到所选配置，改用 {name}", "Выбранный профиль не найден, используется {name}"),
    )

    /** The Chinese texts by key, in table order. */
    @JvmField
    val zhAll: LinkedHashMap<String, String> = table.mapValuesTo(LinkedHashMap()) { it.value[1] }

    /**
     * The text for [key] in [language]. A key without a text in that language falls back to the
     * English text, and an unknown key returns the key itself, so a missing entry shows on screen
     * instead of crashing.
     */
    @JvmStatic
    operator fun get(key: String, language: String?): String {
        val texts = table[key] ?: return key
        return texts[columnOf(language)].ifEmpty { texts[0] }
    }

    /** Column of [language] in the table; SYSTEM, auto and anything unknown follow the device. */
    private fun columnOf(language: String?): Int {
        val tag = when (val lang = language?.trim()?.lowercase(Locale.ROOT)) {
            "en", "zh", "ru" -> lang
            else -> Locale.getDefault().language
        }
        return when (tag) {
            "zh" -> 1
            "ru" -> 2
            else -> 0
        }
    }
}
